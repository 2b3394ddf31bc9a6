/*
 * Turns route steps into on-screen instructions. getVehicle maps a transport type string to a
 * frame drawable, and setImageAndText and setFrameAndText put that drawable and the line number
 * into the given views. The private builders produce HTML sentences in Turkish when lang is "tr"
 * and in English otherwise. setFrameAndText also picks the connector image from the step index and
 * the step count. The Typeface and language are fixed at construction and reused on every call.
 */
package com.torvalio.mobiettesor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalio.mobiettesor.R;
import com.torvalio.mobiettesor.models.routemodels.PathPoints;
import com.torvalio.mobiettesor.models.routemodels.PathSteps;

import java.io.Serializable;

public class VehicleSeperator implements Serializable {
    private Typeface tf;
    private String lang;

    /**
     * Frame drawables by type: tram shares metro_frame, and ido, turyol and dentur share
     * ship_frame with ferry.
     */
    private static final int walker = R.drawable.walker;
    private static final int bus = R.drawable.bus_frame;
    private static final int ferry = R.drawable.ship_frame;
    private static final int metro = R.drawable.metro_frame;
    private static final int tram = R.drawable.metro_frame;
    private static final int ido = R.drawable.ship_frame;
    private static final int turyol = R.drawable.ship_frame;
    private static final int dentur = R.drawable.ship_frame;

    public VehicleSeperator(Context ctx,Typeface tf,String lang){
        this.tf = tf;
        this.lang = lang;
    }

    /**
     * Checks run in order, and the first whole-string match wins. ido, dentur and turyol all
     * resolve to the ferry frame. Any other type returns 0, and a null type throws
     * NullPointerException at the first matches call.
     */
    public int getVehicle(String vehicle){
        int i;
        if(vehicle.matches(Statics.walk)){
            i = walker;
        }else if(vehicle.matches(Statics.bus)){
            i = bus;
        }else if(vehicle.matches(Statics.ferry)){
            i = ferry;
        }else if(vehicle.matches(Statics.metro)){
            i = metro;
        }else if(vehicle.matches(Statics.tram)){
            i = tram;
        }else if(vehicle.matches(Statics.ido) || vehicle.matches(Statics.dentur) || vehicle.matches(Statics.turyol)){
            i = ferry;
        }else{
            i = 0;
        }
        return i;
    }

    /**
     * The ifs are separate rather than chained, but the type constants are distinct, so at most
     * one applies. Only bus makes the text view visible and fills it with the line; for other
     * types it keeps whatever visibility and text it had before. For an unknown type, the layout
     * and image are made visible but this call sets no image.
     */
    public void setImageAndText(RelativeLayout rl,ImageView imageView,TextView text,String type,String line){
        rl.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        if(type.matches(Statics.walk)){
            imageView.setImageResource(getVehicle(Statics.walk));
        }
        if(type.matches(Statics.bus)){
            imageView.setImageResource(getVehicle(Statics.bus));
            text.setVisibility(View.VISIBLE);
            text.setText(line);

            text.setTypeface(tf, Typeface.BOLD);
        }
        if(type.matches(Statics.ferry) ){
            imageView.setImageResource(getVehicle(Statics.ferry));
        }
        if(type.matches(Statics.metro)){
            imageView.setImageResource(getVehicle(Statics.metro));
        }
        if(type.matches(Statics.tram)){
            imageView.setImageResource(getVehicle(Statics.tram));
        }
        if(type.matches(Statics.ido)){
            imageView.setImageResource(getVehicle(Statics.ido));
        }
        if(type.matches(Statics.turyol)){
            imageView.setImageResource(getVehicle(Statics.turyol));
        }
        if(type.matches(Statics.dentur)){
            imageView.setImageResource(getVehicle(Statics.dentur));
        }
    }

    /**
     * i is this step's index among pathStepSize steps, prevStopName is where the step is boarded,
     * and destPoint is where it ends.
     */
    public void setFrameAndText(TextView textView,TextView busLineText,ImageView vehicleFrame,PathSteps currentStep,int i,PathPoints destPoint,TextView hourText,ImageView connector,int pathStepSize,String prevStopName,String hour){

        if(currentStep.getType().matches(Statics.walk)){
            vehicleFrame.setImageResource(getVehicle(Statics.walk));
            textView.setText(Html.fromHtml(getWalkAction(currentStep.getAction(),i,destPoint.getName(),currentStep,destPoint)));
        }
        // Bus is the only type that shows busLineText; for other types it keeps its previous
        // visibility and text.
        if(currentStep.getType().matches(Statics.bus)){
            busLineText.setVisibility(View.VISIBLE);
            vehicleFrame.setImageResource(getVehicle(Statics.bus));
            busLineText.setText(currentStep.getLine());
            busLineText.setTypeface(tf);
            textView.setText(Html.fromHtml(vehicleAction(currentStep.getAction(),currentStep.getLine(),currentStep,destPoint,prevStopName)));

        }
        if(currentStep.getType().matches(Statics.ferry)){
            vehicleFrame.setImageResource(getVehicle(Statics.ferry));
            textView.setText(Html.fromHtml(vehicleAction(currentStep.getAction(),currentStep.getLine(),currentStep,destPoint,prevStopName)));

        }
        if(currentStep.getType().matches(Statics.dentur)){
            vehicleFrame.setImageResource(getVehicle(Statics.dentur));
            textView.setText(Html.fromHtml(vehicleAction(currentStep.getAction(),currentStep.getLine(),currentStep,destPoint,prevStopName)));
        }
        if(currentStep.getType().matches(Statics.metro)){
            vehicleFrame.setImageResource(getVehicle(Statics.metro));
            textView.setText(Html.fromHtml(vehicleAction(currentStep.getAction(),currentStep.getLine(),currentStep,destPoint,prevStopName)));
        }
        if(currentStep.getType().matches(Statics.tram)){
            vehicleFrame.setImageResource(getVehicle(Statics.tram));
            textView.setText(Html.fromHtml(vehicleAction(currentStep.getAction(),currentStep.getLine(),currentStep,destPoint,prevStopName)));
        }
        if(currentStep.getType().matches(Statics.ido)){
            vehicleFrame.setImageResource(getVehicle(Statics.ido));
            textView.setText(Html.fromHtml(vehicleAction(currentStep.getAction(),currentStep.getLine(),currentStep,destPoint,prevStopName)));
        }
        if(currentStep.getType().matches(Statics.turyol)){
            vehicleFrame.setImageResource(getVehicle(Statics.turyol));
            textView.setText(Html.fromHtml(vehicleAction(currentStep.getAction(),currentStep.getLine(),currentStep,destPoint,prevStopName)));
        }
        // The first step gets the buffer image, a middle step gets the arrow, and the last step
        // hides the connector. With pathStepSize 3: i=0 gets the buffer, i=1 the arrow, and i=2
        // has the arrow set and then GONE. The last-step check sits only in the else branch, so a
        // one-step route (i=0, size 1) still shows the buffer.
        if(i==0){
            connector.setImageResource(R.drawable.buffer);
            connector.setVisibility(View.VISIBLE);
        }
        else{
            if(i != pathStepSize){
                connector.setImageResource(R.drawable.arrow_vertical);
                connector.setVisibility(View.VISIBLE);
            }
            if(i+1 == pathStepSize){
                connector.setVisibility(View.GONE);
            }
        }
        // The hour is shown as given, whatever the step type.
        hourText.setText(hour);
        hourText.setTypeface(tf, Typeface.BOLD);


        textView.setTypeface(tf);
    }

    /**
     * lang must equal "tr" exactly for the Turkish text; any other non-null value gives English,
     * and a null lang throws NullPointerException. Both sentences insert the step's distance
     * before metre or meters and then destPoint's name, each wrapped in bold black font tags that
     * Html.fromHtml renders.
     */
    private String getWalkAction(String action,int i,String destName,PathSteps currentStep,PathPoints destPoint){
        String s = "";
        if(lang.equals("tr")){
            s = "<b><font color='black'>"+currentStep.getDistance()+"</font></b> metre <b><font color='black'>"+destPoint.getName()+"</font></b> durağına yürüyün.";
        }else{
            s = "Take a walk of <b><font color='black'>"+currentStep.getDistance()+"</font></b> meters to <b><font color='black'>"+destPoint.getName()+"</font></b> station.";
        }

        return s;
    }

    /**
     * Text is produced only when action matches "go" exactly; any other action, or a type not
     * listed, yields an empty string, which clears the TextView. The line shown comes from
     * currentStep.getLine(), and stopName is the boarding point that setFrameAndText passes as
     * prevStopName.
     */
    private String vehicleAction(String action,String line,PathSteps currentStep,PathPoints destPoint,String stopName) {
        String s;
        if(lang.equals("tr")){
            if(action.matches("go")){
                if(currentStep.getType().matches(Statics.bus)){
                    s = "<b><font color='black'>"+stopName+"</font></b> durağından <b><font color='black'>"+currentStep.getLine()+"</font></b> numaralı otobüse binin, <b><font color='black'>"+destPoint.getName()+"</font></b> durağında inin. ";
                }else if(currentStep.getType().matches(Statics.turyol) || currentStep.getType().matches(Statics.ido) || currentStep.getType().matches(Statics.ferry) || currentStep.getType().matches(Statics.dentur)){
                    s = "<b><font color='black'>"+stopName+"</font></b> iskelesinden <b><font color='black'>"+currentStep.getLine()+"</font></b> hattına binin, <b><font color='black'>"+destPoint.getName()+"</font></b> iskelesinde inin. ";
                }else if(currentStep.getType().matches(Statics.metro)) {
                    s = "<b><font color='black'>"+stopName+"</font></b> istasyonundan <b><font color='black'>"+currentStep.getLine()+"</font></b> hattına binin, <b><font color='black'>"+destPoint.getName()+"</font></b> istasyonunda inin. ";
                }else if(currentStep.getType().matches(Statics.tram)){
                    s = "<b><font color='black'>"+stopName+"</font></b> durağından <b><font color='black'>"+currentStep.getLine()+"</font></b> hattına binin, <b><font color='black'>"+destPoint.getName()+"</font></b> durağında inin. ";
                }else{
                    s = "";
                }
            }else{
                s = "";
            }
        }else{
            if(action.matches("go")){
                if(currentStep.getType().matches(Statics.bus)){
                    s = "Take bus <b><font color='black'>"+currentStep.getLine()+"</font></b> from <b><font color='black'>"+stopName+"</font></b> bus station, and get off at <b><font color='black'>"+destPoint.getName()+"</font></b> station. ";
                }else if(currentStep.getType().matches(Statics.turyol) || currentStep.getType().matches(Statics.ido) || currentStep.getType().matches(Statics.ferry) || currentStep.getType().matches(Statics.dentur)){
                    s = "Board on <b><font color='black'>"+currentStep.getLine()+"</font></b> at <b><font color='black'>"+stopName+"</font></b> dock, and get off at <b><font color='black'>"+destPoint.getName()+"</font></b> dock. ";
                }else if(currentStep.getType().matches(Statics.metro)){
                    s = "Get on <b><font color='black'>"+currentStep.getLine()+"</font></b> at <b><font color='black'>"+stopName+"</font></b> station, and get off at <b><font color='black'>"+destPoint.getName()+"</font></b> station. ";
                }else if(currentStep.getType().matches(Statics.tram)){
                    s = "Get on <b><font color='black'>"+currentStep.getLine()+"</font></b> at <b><font color='black'>"+stopName+"</font></b> station, and get off at <b><font color='black'>"+destPoint.getName()+"</font></b> station. ";
                }else{
                    s = "";
                }
            }else{
                s = "";
            }
        }
        return s;
    }



}
