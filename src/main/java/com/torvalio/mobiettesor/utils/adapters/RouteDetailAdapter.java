/*
 * Lists route steps, one disabled row each, using a parallel list of points indexed the same way.
 * Each bind resets two views, then hands the step, its position, the next point, the step count
 * and the current point's name and time to VehicleSeperator.setFrameAndText, which fills the row.
 * points must hold at least as many entries as detail, since the row count comes from detail while
 * getView reads points at the same position.
 */
package com.torvalio.mobiettesor.utils.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.mobiettesor.R;
import com.torvalio.mobiettesor.models.routemodels.PathPoints;
import com.torvalio.mobiettesor.models.routemodels.PathSteps;
import com.torvalio.mobiettesor.utils.VehicleSeperator;

import java.util.ArrayList;
import java.util.List;

public class RouteDetailAdapter extends BaseAdapter {
    private Context context;
    TextView hour;
    TextView bus;
    TextView action;
    ImageView buffer;
    ImageView vehicleFrame;
    ImageView kandirik;
    List<PathSteps> detail = new ArrayList<>();
    List<PathPoints> points = new ArrayList<>();
    private String destination;
    private Typeface tf;
    private String previous;
    private VehicleSeperator vehicle;
    private String lang;

    public RouteDetailAdapter(String lang, Context context, List<PathSteps> detail, List<PathPoints> points, String destination, Typeface tf) {
        this.context = context;
        this.detail = detail;
        this.destination = destination;
        this.points = points;
        this.tf = tf;
        this.lang = lang;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row responds to taps.
        return false;
    }

    @Override
    public int getCount() {
        return detail.size();
    }

    @Override
    public PathSteps getItem(int index) {
        return detail.get(index);
    }

    public long getItemId(int i) {
        return 0;
    }

    public PathPoints getNextItem(int index) {
        // Returns the point after index, or the point at index itself when it is the last one;
        // with three points, index 1 gives points[2] and index 2 gives points[2] again.
        return this.points.size() != index + 1 ? this.points.get(index + 1) : points.get(index);
    }

    public PathPoints getCurrentItem(int index) {
        return points.get(index);
    }

    private PathPoints getPreviousItem(int index) {
        // Gives null at index 0, otherwise the point before it.
        return index - 1 != -1 ? points.get(index - 1) : null;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.route_detail_list, parent, false);
        }
        // The view fields are reassigned on every bind, so they only hold the row being bound at
        // that moment.
        buffer = (ImageView) row.findViewById(R.id.imageView3);
        hour = (TextView) row.findViewById(R.id.hour);
        bus = (TextView) row.findViewById(R.id.bus);
        action = (TextView) row.findViewById(R.id.action);
        vehicleFrame = (ImageView) row.findViewById(R.id.vehicleFrame);
        kandirik = (ImageView) row.findViewById(R.id.kandirik);
        // Reset before setFrameAndText so each bind starts from the same state whatever the
        // recycled row last showed.
        kandirik.setVisibility(View.INVISIBLE);
        bus.setVisibility(View.GONE);
        PathSteps routeDetail = getItem(position);
        vehicle = new VehicleSeperator(context, tf, lang);
        vehicle.setFrameAndText(action, bus, vehicleFrame, routeDetail, position,
                getNextItem(position), hour, buffer, detail.size(),
                getCurrentItem(position).getName(), getCurrentItem(position).getTime());
        previous = getCurrentItem(position).getName();
        return row;
    }
}
