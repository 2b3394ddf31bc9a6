/*
 * Shows the details of one route: onCreateView reads the route and its coordinates from the
 * fragment's arguments, fills a ViewHolder with the layout's views and lists the route's steps
 * through a RouteDetailAdapter. A GetRouteTask then walks the steps in the background and writes
 * the ride count, walking calories and a CO2 figure into the holder's text views on the main
 * thread. Taps on three cards flip them between front and back faces through a handler-posted
 * animation. The mail button renders every list row into one JPEG and shares it, and the map
 * button opens DrawRoutes with the route. newInstance must run before onCreateView, since the view
 * setup, flipping and clicks read the static context, handler, typeface, language and tracker it
 * sets.
 */
package com.torvalio.mobiettesor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torvalio.mobiettesor.DrawRoutes;
import com.torvalio.mobiettesor.R;
import com.torvalio.mobiettesor.models.Route;
import com.torvalio.mobiettesor.models.routemodels.PathSteps;
import com.torvalio.mobiettesor.utils.FlipRouteDetail;
import com.torvalio.mobiettesor.utils.ShareManager;
import com.torvalio.mobiettesor.utils.Statics;
import com.torvalio.mobiettesor.utils.adapters.RouteDetailAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * One onClick serves both buttons and all six card faces, telling them apart by view id.
 */
public class RouteDetailFragment extends Fragment implements View.OnClickListener{
	
	private static Context ctx;
	private Bundle bundle;
	private static Handler handler;
	RouteDetailAdapter adapter;
	FlipRouteDetail flipAnimation;
	private static Typeface tf;
	private static String language;
	private static Tracker analyticsSender;
	/**
	 * Replaced by the serialized route from the arguments; it stays an empty Route only when no
	 * arguments were set.
	 */
	private Route route = new Route();
	private double latitude, longitude;
	private String destination;
	private Double startLat, startLon, endLat, endLon;
	/**
	 * Read from the "co2" argument and multiplied by the riding duration in GetRouteTask.
	 */
	private int co2Value;
	private boolean addedFromMap;
	List<LatLng> routeLatLng = new ArrayList<LatLng>();
	List<Document> documentList;
	ViewHolder holder = new ViewHolder();
	private static View rootView;
	/** flip animation data */
	private boolean tlfrontcheck = false;
	private boolean tlbackcheck = false;
	private boolean co2frontcheck = false;
	private boolean co2backcheck = false;
	private boolean calfrontcheck = false;
	private boolean calbackcheck = false;
	
	
	/**
	 * An empty public constructor lets the framework re-create the fragment; all data arrives
	 * through the arguments bundle.
	 */
	public RouteDetailFragment() {
	}
	
	/**
	 * Call this instead of the constructor: it fills the static fields read later by onCreateView,
	 * flipper and onClick, then attaches data as the arguments.
	 */
	@SuppressWarnings("static-access")
	public static RouteDetailFragment newInstance(Context context, Bundle data, Handler handle, Typeface typeface, String lang, Tracker tracker){
		
		// These values live in static fields, so every instance shares them and the latest
		// newInstance call overwrites them for all of them; the route data goes in each
		// fragment's own arguments.
		handler = handle;
		tf = typeface;
		ctx = context;
		language = lang;
		analyticsSender = tracker;
		RouteDetailFragment fragment = new RouteDetailFragment(); 
		fragment.setArguments(data);
		
		return fragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_route_detail, container, false);
        bundle = getArguments();
    
	// With no arguments the fields keep their defaults: an empty Route, zero coordinates, a null
	// destination and null start and end values.
	if(bundle!=null){
		
			route = (Route) bundle.getSerializable("route");
			latitude = bundle.getDouble("lat");
			longitude = bundle.getDouble("lng");
			destination = bundle.getString("dest");
			addedFromMap = bundle.getBoolean("added");
			co2Value = bundle.getInt("co2");
			startLat = bundle.getDouble("startlat");
			startLon = bundle.getDouble("startlon");
			endLat = bundle.getDouble("endlat");
			endLon = bundle.getDouble("endlon");

	}
	
	// routeLatLng is an instance field, so each new call of onCreateView appends one more point to
	// it.
	routeLatLng.add(new LatLng(latitude, longitude));
	
	/** view holder initialization */
	holder.markerOptions = new MarkerOptions();
	// destination and destText both look up R.id.destText, so they hold the same view;
	// GetRouteTask writes the name through destText.
	holder.destination = (TextView) rootView.findViewById(R.id.destText);
	holder.calValue = (TextView) rootView.findViewById(R.id.cal_spend);
	holder.c2Value = (TextView) rootView.findViewById(R.id.co2_spend);
	holder.tlValue = (TextView) rootView.findViewById(R.id.tl_spend);
	holder.targetText = (TextView) rootView.findViewById(R.id.targetText);
	holder.destText = (TextView) rootView.findViewById(R.id.destText);
	holder.actionList = (ListView) rootView.findViewById(R.id.actionList);
	holder.showOnMaps = (Button) rootView.findViewById(R.id.showInMaps);
	holder.eMail = (Button) rootView.findViewById(R.id.sendViaMail);
	holder.tl_frame = rootView.findViewById(R.id.tl_frame);
	holder.cal_frame = rootView.findViewById(R.id.cal_frame);
	holder.co2_frame = rootView.findViewById(R.id.co2_frame);
	holder.tl_front = rootView.findViewById(R.id.tl_front);
	holder.cal_front = rootView.findViewById(R.id.cal_front);
	holder.co2_front = rootView.findViewById(R.id.co2_front);
	holder.tl_back = rootView.findViewById(R.id.tl_back);
	holder.cal_back = rootView.findViewById(R.id.cal_back);
	holder.co2_back = rootView.findViewById(R.id.co2_back);
	holder.tlBackText = (TextView) rootView.findViewById(R.id.tl_spend_text);
	holder.calBackText = (TextView) rootView.findViewById(R.id.cal_spend_text);
	holder.co2BackText = (TextView) rootView.findViewById(R.id.co2_spend_text);
	
	/** only the front side of each card is shown at start */
	holder.tl_back.setVisibility(View.GONE);
	holder.cal_back.setVisibility(View.GONE);
	holder.co2_back.setVisibility(View.GONE);
	// Both faces of each card get this listener, so a card can be flipped back and forth.
	holder.showOnMaps.setOnClickListener(this);
	holder.eMail.setOnClickListener(this);
	holder.tl_front.setOnClickListener(this);
	holder.tl_back.setOnClickListener(this);
	holder.cal_front.setOnClickListener(this);
	holder.cal_back.setOnClickListener(this);
	holder.co2_front.setOnClickListener(this);
	holder.co2_back.setOnClickListener(this);
	// Numbers use the plain typeface, and labels and buttons use the bold style of the same face.
	holder.calValue.setTypeface(tf);
	holder.c2Value.setTypeface(tf);
	holder.tlValue.setTypeface(tf);
	holder.targetText.setTypeface(tf, Typeface.BOLD);
	holder.destText.setTypeface(tf);
	holder.tlBackText.setTypeface(tf, Typeface.BOLD);
	holder.calBackText.setTypeface(tf, Typeface.BOLD);
	holder.co2BackText.setTypeface(tf, Typeface.BOLD);
	holder.eMail.setTypeface(tf, Typeface.BOLD);
	holder.showOnMaps.setTypeface(tf, Typeface.BOLD);
	
	/** start an asynctask to compute extra route infos */
	new GetRouteTask(route, holder.destText, destination).execute();
	
	
	/** pass the route steps and points to the list adapter */
	adapter = new RouteDetailAdapter(language, ctx, route.getPath().getSteps(), route.getPath().getPoints(), destination, tf);
	holder.actionList.setAdapter(adapter);
    
       return rootView;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// A front case passes front then back to flipper, and the matching back case passes them
		// the other way round; the check flags record which face was tapped last.
		case R.id.tl_front:
			tlfrontcheck = true;
			tlbackcheck = false;
			flipper(holder.tl_front, holder.tl_back, holder.tl_frame);
			break;
		case R.id.cal_front:
			calfrontcheck = true;
			calbackcheck = false;
			flipper(holder.cal_front, holder.cal_back, holder.cal_frame);
			break;
		case R.id.tl_back:
			tlbackcheck = true;
			tlfrontcheck = false;
			flipper(holder.tl_back, holder.tl_front, holder.tl_frame);
			break;
		case R.id.cal_back:
			calfrontcheck = false;
			calbackcheck = true;
			flipper(holder.cal_back, holder.cal_front, holder.cal_frame);
			break;
		case R.id.co2_front:
			co2frontcheck = true;
			co2backcheck = false;
			flipper(holder.co2_front, holder.co2_back, holder.co2_frame);
			break;
		case R.id.co2_back:
			co2frontcheck = false;
			co2backcheck = true;
			flipper(holder.co2_back, holder.co2_front, holder.co2_frame);
			break;
		case R.id.sendViaMail:
		try{
		    // The list's drawing cache is on only for the capture; the finally block turns it off
		    // even when rendering or writing throws.
		    holder.actionList.setDrawingCacheEnabled(true);

		    // Renders every adapter row, not only the rows visible on screen.
		    Bitmap bitmap = getWholeListViewItemsToBitmap(holder.actionList, adapter);
		    /** getting storage path for sd card */
		    File file = new File("/sdcard/route.jpg");
		    // An existing file is not deleted; FileOutputStream truncates it and it is
		    // overwritten.
		    if (!file.exists()) {
				file.createNewFile();
		    }
		    FileOutputStream ostream = new FileOutputStream(file);
		   
		    // Quality 10 on the 0 to 100 scale gives a small, heavily compressed image.
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, ostream);//100 is the best quality possibe
		   
		    ostream.close();

		    holder.actionList.invalidate();
		    // Runs only after the stream is closed, so the attached file is complete.
		    ShareManager.sendEmailWithAttachment(ctx, file);
		    analyticsSender.send(MapBuilder.createAppView().set("&cd","routeDetail/sendMail").build());
		    
		}catch(Exception e){
		    // Any failure, including an empty list, is only printed; then no mail is sent and no
		    // analytics hit is recorded.
		    e.printStackTrace();

		} finally {
		   /** release the drawing cache once its work is done */
		    holder.actionList.setDrawingCacheEnabled(false); 
		}
		break;
		case R.id.showInMaps:
			/** track here some data */
			analyticsSender.send(MapBuilder.createAppView().set("&cd","routeDetail/showInMaps").build());
			
			// The extras use the key "lon" although the arguments bundle used "lng".
			Intent intent = new Intent(ctx, DrawRoutes.class);
			intent.putExtra("route", route);
			intent.putExtra("lat", latitude);
			intent.putExtra("lon", longitude);
			intent.putExtra("dest", destination);
			intent.putExtra("added", addedFromMap);
			Log.d("@ROUTEDETAILFRAGMENT", "LINE 235: "+addedFromMap);
			// These are null only when the arguments bundle was null; otherwise getDouble has set
			// them, to 0.0 for absent keys, and the four extras are added.
			if(startLat!=null && startLon!=null && endLat!=null && endLon!=null){
				intent.putExtra("startlat", startLat);
				intent.putExtra("startlon", startLon);
				intent.putExtra("endlat", endLat);
				intent.putExtra("endlon", endLon);
			}
			startActivity(intent);
			break;
		}
		
	}
	
	/**
	 * The animation is posted to the shared handler and runs later on that handler's thread; a new
	 * FlipRouteDetail is built for each tap, and reverse() is called when the view passed as front
	 * is hidden.
	 */
	private void flipper(final View front, final View back, final View frame){
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				flipAnimation = new FlipRouteDetail(front, back);
			    if (front.getVisibility() == View.GONE) {
			    	flipAnimation.reverse();
			    }
				frame.startAnimation(flipAnimation);
								
			}
		});
	
		
	}
	
	/**
	 * Function to convert the whole listview items to single bitmap image
	 */
	 public static Bitmap getWholeListViewItemsToBitmap(ListView listview, RouteDetailAdapter adapter) {

	     // Each row is built fresh with a null convertView, measured at exactly the list's width
	     // with unbounded height, laid out, and captured from its drawing cache.
	     int itemscount = adapter.getCount();
	  int allitemsheight = 0;
	  List<Bitmap> bmps = new ArrayList<Bitmap>();

	  for (int i = 0; i < itemscount; i++) {

	   View childView = adapter.getView(i, null, listview);
	   childView.measure(View.MeasureSpec.makeMeasureSpec(listview.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	   childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
	   childView.setBackgroundColor(Color.WHITE);
	   childView.setDrawingCacheEnabled(true);
	   childView.buildDrawingCache();

	   bmps.add(childView.getDrawingCache());
	   // Rows are stacked: heights of 80, 120 and 80 give a 280 pixel bitmap with rows drawn at y
	   // = 0, 80 and 200.
	   allitemsheight+=childView.getMeasuredHeight();
	  }

	  // With no rows the height is 0, and Bitmap.createBitmap throws an IllegalArgumentException,
	  // which the catch in onClick handles.
	  Bitmap bigbitmap = Bitmap.createBitmap(listview.getMeasuredWidth(), allitemsheight, Bitmap.Config.ARGB_8888);
	  Canvas bigcanvas = new Canvas(bigbitmap);

	  Paint paint = new Paint();
	  int iHeight = 0;

	  for (int i = 0; i < bmps.size(); i++) {
	   Bitmap bmp = bmps.get(i);
	   bigcanvas.drawBitmap(bmp, 0, iHeight, paint);
	   iHeight += bmp.getHeight();

	   // Each row bitmap is recycled right after it is drawn, because the big bitmap now holds its
	   // pixels.
	   bmp.recycle();
	  }

	  return bigbitmap;
	 }

	 /**
	  * Reads only the route given to it, so all counting happens off the main thread and only
	  * onPostExecute touches views.
	  */
	 private class GetRouteTask extends AsyncTask<Void, Void, Void>{

			private double cal = 0.0;
			private int mins;
			 int driveCount = 0;
		 int walkDistance = 0;
		 int driveDistance;
		 int driveDuration = 0;
		 private double co2Total;
		 private Route route;
		 private String dest;
		 private TextView destination;
		 
		 /**
		  * Also resets the outer documentList to an empty list on each new task.
		  */
		 public GetRouteTask(Route r, TextView t, String s) {
			 documentList = new ArrayList<Document>();
			 route = r;
			 destination = t;
			 dest = s;
		}

			
			@Override
		protected Void doInBackground(Void... urls) {
				
				/** compute the values shown in the views */
				
				mins = route.getStats().getDuration();
				for(PathSteps s : route.getPath().getSteps()){
					
					// matches() needs the whole type to be exactly Statics.walk, so any other spelling
					// counts as a riding step.
					if(!s.getType().matches(Statics.walk)){
						driveCount++;
						driveDuration += s.getDuration();
						
					}
					
					// This test is the opposite of the first one, so every step is counted either
					// as riding or as walking, never both.
					if(s.getType().matches(Statics.walk)){
						
						walkDistance += s.getDistance();
					}
				}
				/** calories: 70 kg at 2.5 kcal per kg and km walked */
				cal = (walkDistance*70*2.5)/1000;
				// A walkDistance of 1200 gives cal = 1200 * 70 * 2.5 / 1000 = 210; a driveDuration
				// of 20 with co2Value 100 gives 20 * 100 * 0.33 = 660.
				co2Total = (driveDuration*co2Value*0.33);
				// Used only when no "dest" argument was given: the name of the route's last point
				// becomes the label.
				if(dest==null)
					dest = route.getPath().getPoints().get(route.getPath().getPoints().size()-1).getName();
				
		        return null;
		    }

		    @Override
		    protected void onPostExecute(Void result) {
		    	// Runs on the main thread after doInBackground returns, which is the thread
		    	// allowed to change views; the int casts drop fractions, so 210.7 shows as 210.
		    	destination.setText(dest);
		    	holder.tlValue.setText(""+driveCount);
				holder.calValue.setText(""+(int) cal);
				holder.c2Value.setText(""+(int) co2Total);
		    }
		}
	 
	 /**
	  * Holds the view lookups done once in onCreateView, so onClick, flipper and GetRouteTask
	  * reach the views without searching again.
	  */
	 static class ViewHolder{
		 
		 MarkerOptions markerOptions;
		 TextView destination;
		 TextView tlValue;
		 TextView calValue;
		 TextView c2Value;
		 TextView targetText;
		 TextView destText;
		 Button showOnMaps;
		 Button eMail;
		 ListView actionList;
		 View tl_frame;
		 View cal_frame;
		 View co2_frame;
		 View tl_front;
		 View cal_front;
		 View co2_front;
		 View tl_back;
		 View cal_back;
		 View co2_back;
		 TextView tlBackText;
		 TextView calBackText;
		 TextView co2BackText;
		 
	 }
	
}
