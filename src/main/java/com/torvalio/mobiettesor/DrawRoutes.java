/*
 * Reads a Route and the destination text from the intent extras, attaches a map fragment at once,
 * and draws the whole route inside onCreate. For each step it draws a polyline and, when the step
 * has one, a vehicle pin; then it places the start and end markers and centres the camera on the
 * start. style maps a step type to a line colour and a pin resource, and known chooses between a
 * coordinate passed in the extras and a fallback point.
 */
package com.torvalio.mobiettesor;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torvalio.mobiettesor.models.Route;
import com.torvalio.mobiettesor.models.routemodels.Nodes;
import com.torvalio.mobiettesor.models.routemodels.PathPoints;
import com.torvalio.mobiettesor.models.routemodels.PathSteps;
import com.torvalio.mobiettesor.utils.Statics;

import java.util.List;

/**
 * Shows a route on the map: one line per step in the colour of its type, the pin of the vehicle
 * where each ride starts, and markers at the start and the end.
 */
public class DrawRoutes extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_detail);

		findViewById(R.id.routeDetailBackButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				DrawRoutes.this.onBackPressed();
			}
		});

		// The extras must contain a Serializable under "route"; dest is used twice, as the screen
		// title and as the end marker's title.
		Bundle bundle = getIntent().getExtras();
		Route route = (Route) bundle.getSerializable("route");
		String dest = bundle.getString("dest");
		((TextView) findViewById(R.id.textView)).setText(dest);

		SupportMapFragment mapFragment = new SupportMapFragment();
		// commitNow is used rather than commit so the fragment is attached before getMap is called
		// on the next line.
		getSupportFragmentManager().beginTransaction().add(R.id.container, mapFragment).commitNow();
		GoogleMap map = mapFragment.getMap();

		for (PathSteps step : route.getPath().getSteps()) {
			// style[0] is the line colour and style[1] is a pin drawable id, or 0 when the step
			// gets no pin.
			int[] style = style(step.getType());
			PolylineOptions line = new PolylineOptions().color(style[0]).width(8);
			for (Nodes node : step.getNode())
				line.add(new LatLng(node.getLat(), node.getLng()));
			map.addPolyline(line);
			// The pin goes on the step's first node and is titled with the step's line; a step
			// with no nodes still gets its empty polyline but no pin.
			if (style[1] != 0 && !step.getNode().isEmpty())
				map.addMarker(new MarkerOptions().position(new LatLng(step.getNode().get(0).getLat(), step.getNode().get(0).getLng()))
						.icon(BitmapDescriptorFactory.fromResource(style[1])).title(step.getLine()));
		}

		// Where the user set out and where to, when known; else the route's own first and last stop.
		List<PathPoints> points = route.getPath().getPoints();
		// The fallback is nested: the start extras are tried first, then lat and lon, then the
		// first path point. For example, with startlat and startlon missing (Bundle.getDouble
		// gives 0.0) and lat=41.0, lon=29.0, the start is (41.0, 29.0).
		LatLng start = known(bundle.getDouble("startlat"), bundle.getDouble("startlon"),
				known(bundle.getDouble("lat"), bundle.getDouble("lon"), new LatLng(points.get(0).getLat(), points.get(0).getLng())));
		// The end has only one fallback, the last path point, so the points list must be non-empty
		// because both its first and last entries are read.
		LatLng end = known(bundle.getDouble("endlat"), bundle.getDouble("endlon"),
				new LatLng(points.get(points.size() - 1).getLat(), points.get(points.size() - 1).getLng()));
		map.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.drawable.greenpin)));
		map.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.drawable.redpin)).title(dest));
		// Zoom level 13, centred on the start marker rather than on the whole route.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 13));
	}

	/**
	 * 0.0, 0.0 is what a missing coordinate arrives as.
	 */
	private static LatLng known(double lat, double lon, LatLng otherwise) {
		// A point counts as missing only when both values are exactly zero; a point with a
		// latitude of 0 alone still passes.
		return lat == 0.0 && lon == 0.0 ? otherwise : new LatLng(lat, lon);
	}

	/**
	 * The Statics line colour and vehicle pin of a step type; walking has no pin.
	 */
	private static int[] style(String type) {
		// Each Statics value is used as a regular expression for the whole type string, and the
		// tests run in this order, so the first match wins; any type that matches none of them is
		// drawn as a walk, with no pin.
		if (type.matches(Statics.bus))
			return new int[]{Statics.busRouteColor, Statics.busPin};
		if (type.matches(Statics.metro))
			return new int[]{Statics.metroRouteColor, Statics.metroPin};
		if (type.matches(Statics.tram))
			return new int[]{Statics.tramRouteColor, Statics.tramPin};
		if (type.matches(Statics.ferry))
			return new int[]{Statics.ferryRouteColor, Statics.ferryPin};
		if (type.matches(Statics.ido))
			return new int[]{Statics.idoRouteColor, Statics.idoPin};
		if (type.matches(Statics.turyol))
			return new int[]{Statics.turyolRouteColor, Statics.turyolPin};
		if (type.matches(Statics.dentur))
			return new int[]{Statics.denturRouteColor, Statics.denturPin};
		return new int[]{Statics.walkRouteColor, 0};
	}
}
