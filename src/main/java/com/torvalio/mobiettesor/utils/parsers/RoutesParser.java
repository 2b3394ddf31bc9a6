/*
 * Downloads a JSON array of routes over HTTP and turns each element into a Route with its Stats,
 * Vehicles and a Path. GET fetches the body, using convertInputStreamToString to read the stream
 * into one string, and the constructor parses that string. Each path element becomes either a
 * PathSteps, holding the step's nodes, or a PathPoints. Callers read the results through getITEMS
 * once construction returns.
 */
package com.torvalio.mobiettesor.utils.parsers;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.torvalio.mobiettesor.models.Route;
import com.torvalio.mobiettesor.models.routemodels.Nodes;
import com.torvalio.mobiettesor.models.routemodels.Path;
import com.torvalio.mobiettesor.models.routemodels.PathPoints;
import com.torvalio.mobiettesor.models.routemodels.PathSteps;
import com.torvalio.mobiettesor.models.routemodels.Stats;
import com.torvalio.mobiettesor.models.routemodels.Vehicles;
import com.torvalio.mobiettesor.utils.Statics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoutesParser implements Serializable {
	
	private List<String> routes = new ArrayList<String>();
	/**
	 * Gains one Route per array element, and only after that element parses completely; a failure
	 * partway through drops that element and all later ones.
	 */
	private List<Route> ITEMS = new ArrayList<Route>();
	private List<PathSteps> pathSteps = new ArrayList<PathSteps>();

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public RoutesParser(String jsonURL) {

		// The request below blocks, so callers build the parser off the main thread.
		// Any network, JSON or missing-key failure is only logged. The constructor never throws,
		// and ITEMS keeps whatever routes were parsed before the failure, which may be none.
		try {
			// GET returns an empty string on failure, which JSONArray rejects, so the catch below
			// runs and ITEMS stays empty.
			JSONArray jarr = new JSONArray(GET(jsonURL));
			
			for (int i = 0; i < jarr.length(); i++) {
				
				Route route = new Route();
			
				JSONObject jo = (JSONObject) jarr.get(i);
				// The nested stats, vehicles and path values are read as text and parsed again
				// into their own JSON objects.
				JSONObject statsObject = new JSONObject(jo.getString("stats"));
				JSONObject vehiclesObject = new JSONObject(jo.getString("vehicles"));
				JSONArray pathObject = new JSONArray(jo.getString("path"));
				
				Stats s = new Stats();
				s.setHops(statsObject.getInt("hops"));
				s.setEndTime("tut1");
				s.setBeginTime("tut1");
				s.setDuration(statsObject.getInt("duration"));
				
				Vehicles v = new Vehicles();
				v.setWalk(vehiclesObject.getInt("walk"));
				v.setTuryol(vehiclesObject.getInt("turyol"));
				v.setTram(vehiclesObject.getInt("tram"));
				v.setMetro(vehiclesObject.getInt("metro"));
				v.setBus(vehiclesObject.getInt("bus"));
				v.setFerry(vehiclesObject.getInt("ferry"));
				v.setIdo(vehiclesObject.getInt("ido"));
				v.setDentur(vehiclesObject.getInt("dentur"));
				
				// Both lists are created once per route and handed to every Path in the loop
				// below, so the Path kept at the end holds all steps and points. For example,
				// three elements giving two steps and one point leave lists of sizes 2 and 1.
				List<PathSteps> pathStepsList = new ArrayList<PathSteps>();
				List<PathPoints> pathPointsList = new ArrayList<PathPoints>();
				
				for (int j = 0; j < pathObject.length(); j++) {
				
					JSONObject pathObj = (JSONObject) pathObject.get(j);
					Path path = new Path();
					PathPoints p = new PathPoints();
					PathSteps steps = new PathSteps();
					
					List<Nodes> nodesList = new ArrayList<Nodes>();
					
					// An element needs both line and type to count as a travel step; any other
					// element is read as a point and must carry all eight point keys.
					if (pathObj.has("line") && pathObj.has("type")) {
						
						steps.setLine(pathObj.getString("line"));
						steps.setType(pathObj.getString("type"));
						steps.setDuration(pathObj.getInt("duration"));
						steps.setAction(pathObj.getString("action"));
						
						// matches() needs the whole type to equal Statics.walk, and only those steps
						// read a distance.
						if(steps.getType().matches(Statics.walk)){
							steps.setDistance(pathObj.getInt("distance"));
						} 
						
						// Nodes keep the order of the JSON array, one lat/lng pair per entry.
						JSONArray nodesArray = new JSONArray(pathObj.getString("nodes"));
						
						for(int k = 0; k < nodesArray.length(); k++) {
							
							JSONObject nodesObj = (JSONObject) nodesArray.get(k);
							Nodes node = new Nodes();
							node.setLat(nodesObj.getDouble("lat"));
							node.setLng(nodesObj.getDouble("lng"));
							nodesList.add(node);
						}
						
						steps.setNode(nodesList);
						pathStepsList.add(steps);
						
					}else {
						
						p.setAction(pathObj.getString("action"));
						p.setTime(pathObj.getString("time"));
						p.setCode(pathObj.getString("code"));
						p.setName(pathObj.getString("name"));
						p.setDuration(pathObj.getInt("duration"));
						p.setLat(pathObj.getDouble("lat"));
						p.setLng(pathObj.getDouble("lng"));
						p.setType(pathObj.getString("type"));
						pathPointsList.add(p);
					}
					
					path.setSteps(pathStepsList);
					path.setPoints(pathPointsList);
					// Each pass replaces the route's path with a new Path over the same lists, so
					// only the last one stays. With an empty path array, the route gets no path,
					// stats or vehicles.
					route.setPath(path);
					route.setStats(s);
					route.setVehicles(v);
				}
				
				ITEMS.add(route);
			}

		} catch (Exception e) {
			Log.e("@ROUTESPARSER", "Problem with parser class. It cannot parse or get connected. " + e);
		}
	}

	public List<String> getRoutes() {
		return routes;
	}

	public List<Route> getITEMS() {
		return ITEMS;
	}
		
	public List<PathSteps> getPathSteps() {
		return pathSteps;
	}

	public void setPathSteps(List<PathSteps> pathSteps) {
		this.pathSteps = pathSteps;
	}

	// fetches the response body of the given url as a string
	public static String GET(String url) {

		InputStream inputStream = null;
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();

		try {
			// Any exception here is only logged, so the caller gets an empty string rather than an
			// error.
			HttpResponse httpResponse = httpclient.execute(new HttpGet(url));
			inputStream = httpResponse.getEntity().getContent();

			if (inputStream != null)
				result = convertInputStreamToString(inputStream);
			else
				result = "Did not work!";
		} catch (Exception e) {
			Log.d("InputStream", e.getLocalizedMessage());
		} finally {
			// Closes the connection, and with it the response stream, on every path.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}

	// converting InpuStream values to String
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		// The reader decodes bytes with the platform's default charset.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// readLine strips line breaks, so lines are joined with no separator: "[1,\n2]" becomes
		// "[1,2]", which still parses as JSON.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		// Only the stream is closed here; the reader wrapping it is never closed.
		inputStream.close();
		return result;
	}
}
