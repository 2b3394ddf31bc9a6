package com.torvalio.mobiettesor.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalio.mobiettesor.ChatScreenFirst;
import com.torvalio.mobiettesor.R;
import com.torvalio.mobiettesor.models.AutoCompleteNodes;
import com.torvalio.mobiettesor.models.ClosestNode;
import com.torvalio.mobiettesor.utils.SharedPreferencesObjects;
import com.torvalio.mobiettesor.utils.Statics;
import com.torvalio.mobiettesor.utils.ViewFlipper;
import com.torvalio.mobiettesor.utils.adapters.CloserNodesAdapter;
import com.torvalio.mobiettesor.utils.parsers.AutoCompleteNodesParser;
import com.torvalio.mobiettesor.utils.parsers.ClosestNodeParser;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment holds a autocomplete helper screen for starting point and
 * destination of your planned route.
 * <p/>
 * When a new character is being entered this fragment sends contents of the
 * field as a query to server and returns these stations as a list. User chooses
 * a station in this list as his/her next route destination. <br/>
 * <br/>
 * <p/>
 * This fragment installed by <i>ViewFlipper</i> dynamically and changes
 * starting and destination points for chat fragment.
 * <p/>
 * 
 */
public class AdviceFragment extends Fragment implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
	ViewFlipper flipper;
	ViewHolder holder = new ViewHolder();
	private CloserNodesAdapter adapter;
	private ClosestNodeParser closestNodeParser;
	private List<ClosestNode> closestNode = new ArrayList<ClosestNode>();
	private List<AutoCompleteNodes> autoCompleteNodesList = new ArrayList<AutoCompleteNodes>();
	private AutoCompleteNodes nodes;
	private AutoCompleteNodesParser nodesParser;
	private SharedPreferencesObjects sharedPrefs;
	private boolean isFirst = false;
	private List<AutoCompleteNodes> history = new ArrayList<AutoCompleteNodes>();
	public static double latitude, longitude;
	private static Bundle bundle;
	private static FragmentManager fragmentManager;
	private static Handler handler;
	private static boolean showing;
	private static Typeface tf;
	private static Context context;
	private static final String adviceFragmentTag = "frg_advice";

	/**
	 * This static method is for passing variables to this fragment.
	 * 
	 * 
	 * @param c			Host activity context.
	 * @param fm		FragmentManager instance which holds this fragment instance.
	 * @param showing	passed on to the ViewFlipper of this fragment.
	 * @param mHandler	used for tasks that will be executed on UI thread.
	 * @param b			holds arguments which will be sent along with the intent.
	 * @param tf		typeface for the text fields in this activity.
	 * @return			new instance of this fragment.
	 */
	public static AdviceFragment newInstance(Context c, FragmentManager fm, boolean showing, Handler mHandler, Bundle b, Typeface tf) {
		// Inputs are kept in static fields, not the arguments bundle. The latest newInstance call
		// therefore applies to every instance of this fragment.
		AdviceFragment.showing = showing;
		AdviceFragment.handler = mHandler;
		AdviceFragment.fragmentManager = fm;
		AdviceFragment.bundle = b;
		AdviceFragment.tf = tf;
		context = c;
		AdviceFragment fragment = new AdviceFragment();
		Bundle args = new Bundle();
		// The arguments bundle stays empty; nothing is restored from it.
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View V = inflater.inflate(R.layout.route_advise_fragment, container, false);
		// Built from the static values, so newInstance must have run before the view is created.
		this.flipper = new ViewFlipper(handler, showing, fragmentManager, bundle, this, tf, context);
		((ChatScreenFirst) getActivity()).setAdviceFragmentTag(adviceFragmentTag);
		
		holder.adviceList = (ListView) V.findViewById(R.id.adviceList);
		holder.loading = (ProgressBar) V.findViewById(R.id.loading);
		holder.mercek = (ImageView) V.findViewById(R.id.mercek);
		holder.adviceBarText = (TextView) V.findViewById(R.id.textView);
		holder.adviceFragmentEditText = (EditText) V.findViewById(R.id.userInput);
		holder.backButton = (ImageButton) V.findViewById(R.id.adviceFragmentBackButton);
		holder.listLayout = (RelativeLayout) V.findViewById(R.id.listLayout);
	
		// The list stays empty until the stored history has been read.
		holder.adviceList.setAdapter(null);
		holder.adviceFragmentEditText.addTextChangedListener(fillAdvice(holder.adviceList, holder.adviceFragmentEditText,
				holder.loading, holder.mercek, context));
		
		holder.adviceFragmentEditText.requestFocus();
		holder.backButton.setOnClickListener(this);
		holder.loading.setVisibility(View.GONE);
		holder.adviceBarText.setTypeface(tf, Typeface.BOLD);
		holder.adviceFragmentEditText.setTypeface(tf);
		
		holder.adviceList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the list still scrolls and handles item clicks after the
				// keyboard is hidden.
				hideKeyboard();
				return false;
			}
		});
		
		holder.adviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// The node is taken from the adapter, so it matches the row shown in either mode,
				// stored history or server results, and so do the coordinates copied from it.
				AutoCompleteNodes picked = (AutoCompleteNodes) AdviceFragment.this.adapter.getItem(pos);
				Log.d(AdviceFragment.class.getCanonicalName(),"LINE 130: "+ picked.getName());
				AdviceFragment.latitude = picked.getLat();
				AdviceFragment.longitude = picked.getLon();
				new writeToSharedPrefs(new ArrayList<AutoCompleteNodes>(history), picked).execute();

				flipper.doFlipToChatScreenWithNode(picked);
			}

		});
		
		if (!isSdkEnough())
			holder.backButton.setPadding(8, 8, 8, 8);
		
		showKeyboard();
		sharedPrefs = new SharedPreferencesObjects(context, handler);
		// Reading history sets isFirst to true once its adapter is in place.
		new readFromSharedPrefs(holder.adviceList, context).execute();

		return V;
	}

	@Override
	public void onClick(View V) {
		switch (V.getId()) {
		case R.id.adviceFragmentBackButton:
			hideKeyboard();
			flipper.doFlipToAdviceFragment();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackStackChanged() {	}
	
	static class ViewHolder {
		TextView adviceBarText;
		EditText adviceFragmentEditText;
		ImageButton backButton;
		ProgressBar loading;
		ImageView mercek;
		ListView adviceList;
		RelativeLayout listLayout;
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(holder.adviceFragmentEditText.getWindowToken(), 0);
	}
	
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED with toggleSoftInput toggles the keyboard, so it hides the keyboard if it is
		// already showing.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * This asyncoperation queries a list of stations for implementing them
	 * as a new history list to complete text user is about to enter.
	 *
	 */
	public class asyncNoder extends AsyncTask<Void, Void, Void> {

		private String url;
		private ListView listView;
		private ProgressBar progressBar;
		private ImageView imageView;
		private Context activity;

		/**
		 * The constructor runs on the caller's thread, so the magnifier is swapped for the spinner
		 * before the query starts.
		 */
		public asyncNoder(final ListView list, String url, ProgressBar progress, ImageView imageView, Context activity) {
			listView = list;
			this.url = url;
			progressBar = progress;
			this.imageView = imageView;
			this.activity = activity;

			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The parse runs off the UI thread and replaces autoCompleteNodesList as a whole.
			nodesParser = new AutoCompleteNodesParser(url);
			autoCompleteNodesList = nodesParser.getITEMS();
			return null;
		}

		@Override
		protected void onPostExecute(Void V) {
			// Marks the list as showing server results.
			isFirst = false;

			listView.setAdapter(null);
			adapter = new CloserNodesAdapter(activity, autoCompleteNodesList, tf);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);

			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * This AsyncTask implements the wanted list of parsed autoCompleteNodes to the list's adapter.
	 * <p/>
	 * Chronologically last nodes that user has visited still have a place in the adapter.
	 * 
	 *
	 */
	public class readFromSharedPrefs extends AsyncTask<Void, Void, Void> {

		private List<AutoCompleteNodes> closestNodes;
		private ListView listView;
		private Context context;

		public readFromSharedPrefs(ListView list, Context activity) {
			listView = list;
			context = activity;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The empty string is the default passed to the history read.
			closestNodes = sharedPrefs.readLastQueriesArray(Statics.closestNodeArrayList,
					"");

			history = closestNodes;

			for (AutoCompleteNodes node : history)
				Log.d("@ADVICEFRAGMENT",
						"LINE 298: " + node.getName());

			return null;
		}

		@Override
		protected void onPostExecute(Void V) {
			adapter = new CloserNodesAdapter(context, closestNodes, tf);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// Set after the history adapter is installed: the list shows stored history.
			isFirst = true;
		}
	}
	
	/**
	 * This AsyncTask enables chronological last previous queries to appear on the adapter's list.
	 * 
	 *
	 */
	public class writeToSharedPrefs extends AsyncTask<Void, Void, Void> {

		private List<AutoCompleteNodes> nodes;
		private AutoCompleteNodes node;

		public writeToSharedPrefs(List<AutoCompleteNodes> nodes, AutoCompleteNodes node) {
			this.node = node;
			this.nodes = nodes;		
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// add only if this query is not in there already
			if (!nodes.contains(node)) {
				// The oldest entry is dropped only when the size is exactly max + 1. For a max of
				// 5, a list of 6 loses index 5, then gets the new node at index 0, so it still
				// holds 6.
				if (nodes.size() == Statics.maxClosestNodeHistoryResult + 1) {
					nodes.remove(Statics.maxClosestNodeHistoryResult);
					nodes.add(0, node);
				} else
					nodes.add(0, node);

				// Slots are rewritten from 0, so the newest node is always slot 0. At most max + 1
				// slots are written; for a max of 5 that is slots 0 to 5.
				int i = 0;
				for (AutoCompleteNodes n : nodes) {
					sharedPrefs.saveLastQueriesArray(i, n);
					i++;
					if (i == Statics.maxClosestNodeHistoryResult + 1)
						break;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void V) {
		}
	}

	/**
	 * This method triggers the asyncoperation for query task.  
	 */
	private TextWatcher fillAdvice(final ListView list, final EditText edit,
			final ProgressBar progress, final ImageView imageView, final Context active) {
		return new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Every qualifying keystroke starts a new query task. The text is URL-encoded,
				// spaces as %20.
				if (filterLongEnough())
					new asyncNoder(
							list,
							"http://api.transit.example/autocomplete?q="
									+ Uri.encode(edit.getText().toString()),
							progress, imageView, active).execute();
			}

			private boolean filterLongEnough() {
				// Trimmed length must exceed the minimum, so text made only of spaces never starts
				// a search.
				return edit.getText().toString().trim().length() > Statics.minLengthToStartSearch;
			}
		};
	}
	
	private boolean isSdkEnough() {
		// True from API 11 upward.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
