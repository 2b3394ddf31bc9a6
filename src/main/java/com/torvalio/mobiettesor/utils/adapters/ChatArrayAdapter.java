/*
 * Feeds a chat list from ChatComment items kept in commentsList, which also drives count and
 * lookup. getView inflates or reuses a row, then shows either the left branch, with the comment
 * text beside an avatar, or the right branch. On the right a comment is either plain text or a
 * route drawn as up to four vehicle slots joined by arrows, followed by the trip duration. Every
 * bind also plays an entry animation whose direction depends on whether the list moved down or up
 * since the previous bind.
 */
package com.torvalio.mobiettesor.utils.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvalio.mobiettesor.R;
import com.torvalio.mobiettesor.models.ChatComment;
import com.torvalio.mobiettesor.models.routemodels.PathSteps;
import com.torvalio.mobiettesor.utils.VehicleSeperator;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter for chat bubbles: left bubbles show the
 * comment with an avatar, right bubbles show either plain
 * text or the vehicles of a route.
 */

public class ChatArrayAdapter extends ArrayAdapter<ChatComment> {

    /**
     * Text colour for right-hand plain-text bubbles, parsed once when the class loads.
     */
    private static final int mobiett = Color.parseColor("#121315");

    /**
     * Backing list for getCount and getItem; only items passed through add below reach it, so a
     * comment must be added that way to appear.
     */
    private List<ChatComment> commentsList = new ArrayList<>();

    /**
     * Position of the last row bound; starting at -1 makes the first row always count as moving
     * down, since position 0 >= -1.
     */
    private int lastPosition = -1;
    private Bitmap avatar;
    private Typeface tf;
    private Context ctx;
    private VehicleSeperator vehicle;

    public ChatArrayAdapter(Context context, int textViewResourceId, Bitmap img, Typeface tf) {
        super(context, textViewResourceId);
        this.avatar = img;
        this.tf = tf;
        ctx = context;
    }

    /**
     * Appends to commentsList and to the superclass list; the super call also notifies the list
     * view when notify-on-change is set, which it is by default.
     */
    public void add(ChatComment object) {
        commentsList.add(object);
        super.add(object);
    }

    public int getCount() {
        return this.commentsList.size();
    }

    public ChatComment getItem(int index) {
        return this.commentsList.get(index);
    }

    @Override
    public boolean isEnabled(int position) {
        // A row can be tapped only while its comment reports isActive.
        return this.getItem(position).isActive();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View v = row;
        // A new VehicleSeperator with an empty third argument is built on every bind and kept in
        // the field for the slot calls below.
        vehicle = new VehicleSeperator(ctx, tf, "");
        // A non-null row is a recycled view whose children keep whatever the last bind set, which
        // is why each branch below sets the visibility of the bubble layouts again.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.fragment_chat_first_bubbles, parent, false);
        }
        ChatComment comment = getItem(position);
        RelativeLayout layoutLeft = (RelativeLayout) v.findViewById(R.id.layoutLeft);
        RelativeLayout layoutRight = (RelativeLayout) v.findViewById(R.id.layoutRight);
        TextView chatBubbleLeft = (TextView) v.findViewById(R.id.chatBubbleLeft);
        LinearLayout chatBubbleRightLayout = (LinearLayout) v.findViewById(R.id.chatBubbleRightLayout);
        TextView textOnly = (TextView) v.findViewById(R.id.textOnly);
        LinearLayout withoutText = (LinearLayout) v.findViewById(R.id.withoutText);
        ImageView chatBubbleAvatar = (ImageView) v
                .findViewById(R.id.chatBubbleAvatar);
        RelativeLayout firstLayout = (RelativeLayout) v.findViewById(R.id.firstVehicle);
        RelativeLayout secondLayout = (RelativeLayout) v.findViewById(R.id.secondVehicle);
        RelativeLayout thirdLayout = (RelativeLayout) v.findViewById(R.id.thirdVehicle);
        RelativeLayout fourthLayout = (RelativeLayout) v.findViewById(R.id.fourthVehicle);
        ImageView firstArrow = (ImageView) v.findViewById(R.id.firstArrow);
        ImageView secondArrow = (ImageView) v.findViewById(R.id.secondArrow);
        ImageView thirdArrow = (ImageView) v.findViewById(R.id.thirdArrow);
        ImageView firstLayoutImage = (ImageView) v.findViewById(R.id.firstVehicleImage);
        ImageView secondLayoutImage = (ImageView) v.findViewById(R.id.secondVehicleImage);
        ImageView thirdLayoutImage = (ImageView) v.findViewById(R.id.thirdVehicleImage);
        ImageView fourthLayoutImage = (ImageView) v.findViewById(R.id.fourthVehicleImage);
        TextView firstLayoutText = (TextView) v.findViewById(R.id.firstVehicleText);
        TextView secondLayoutText = (TextView) v.findViewById(R.id.secondVehicleText);
        TextView thirdLayoutText = (TextView) v.findViewById(R.id.thirdVehicleText);
        TextView fourthLayoutText = (TextView) v.findViewById(R.id.fourthVehicleText);
        TextView threeDots = (TextView) v.findViewById(R.id.threeDots);
        TextView time = (TextView) v.findViewById(R.id.time);
        TextView timeMin = (TextView) v.findViewById(R.id.timeMin);
        // Fonts for the time fields are set on every bind, even for left bubbles.
        time.setTypeface(tf, Typeface.BOLD);
        timeMin.setTypeface(tf);

        // Left bubbles show the comment text in white next to the avatar, with the whole right
        // side hidden.
        if (comment.isLeft()) {
            withoutText.setVisibility(View.GONE);
            layoutLeft.setVisibility(View.VISIBLE);
            layoutRight.setVisibility(View.GONE);
            chatBubbleLeft.setVisibility(View.VISIBLE);
            chatBubbleRightLayout.setVisibility(View.GONE);
            chatBubbleLeft.setTypeface(tf);
            chatBubbleLeft.setText(comment.comment);
            chatBubbleLeft.setTextColor(Color.WHITE);
            textOnly.setVisibility(View.GONE);
            // With no avatar bitmap passed to the constructor, the noavatar drawable is used.
            if (avatar != null) {
                chatBubbleAvatar.setImageBitmap(avatar);
            } else {
                chatBubbleAvatar.setImageResource(R.drawable.noavatar);
            }
        } else {
            // All four vehicle slots, their images, texts and arrows, the dots and the time are
            // hidden first, so a recycled row shows only what this route sets below.
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            fourthLayout.setVisibility(View.GONE);
            firstArrow.setVisibility(View.GONE);
            secondArrow.setVisibility(View.GONE);
            thirdArrow.setVisibility(View.GONE);
            firstLayoutImage.setVisibility(View.GONE);
            secondLayoutImage.setVisibility(View.GONE);
            thirdLayoutImage.setVisibility(View.GONE);
            fourthLayoutImage.setVisibility(View.GONE);
            firstLayoutText.setVisibility(View.GONE);
            secondLayoutText.setVisibility(View.GONE);
            thirdLayoutText.setVisibility(View.GONE);
            fourthLayoutText.setVisibility(View.GONE);
            threeDots.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            layoutRight.setVisibility(View.VISIBLE);
            layoutLeft.setVisibility(View.GONE);
            chatBubbleLeft.setVisibility(View.GONE);
            chatBubbleRightLayout.setVisibility(View.VISIBLE);

            // Plain-text right bubbles show the comment in the mobiett colour; otherwise the grey
            // route bubble is used.
            if (comment.isTextOnly()) {
                withoutText.setVisibility(View.GONE);
                textOnly.setVisibility(View.VISIBLE);
                textOnly.setText(comment.comment);
                textOnly.setTextColor(mobiett);
                textOnly.setTypeface(tf);
            } else {
                textOnly.setVisibility(View.GONE);
                withoutText.setVisibility(View.VISIBLE);
                withoutText.setBackgroundResource(R.drawable.bubble_grey);
                // With a null route the grey bubble stays empty and time stays hidden.
                if (comment.getRoute() != null) {
                    List<PathSteps> steps = comment.getRoute().getPath().getSteps();
                    int i = 0;
                    // Both arms of the last-step check do the same work: step i fills slot i+1,
                    // and slots two to four also show the arrow before them. Example: three steps
                    // fill slots one to three with the first two arrows; six steps fill all four
                    // slots with three arrows, and the steps at index 4 and 5 only turn on
                    // threeDots. An empty step list fills no slot.
                    for (PathSteps p : steps) {
                        if (i != steps.size() - 1) {
                            if (i == 0) {
                                vehicle.setImageAndText(firstLayout, firstLayoutImage, firstLayoutText,
                                        p.getType(), p.getLine());
                            }

                            if (i == 1) {
                                firstArrow.setVisibility(View.VISIBLE);
                                vehicle.setImageAndText(secondLayout, secondLayoutImage, secondLayoutText,
                                        p.getType(), p.getLine());
                            }
                            if (i == 2) {
                                secondArrow.setVisibility(View.VISIBLE);
                                vehicle.setImageAndText(thirdLayout, thirdLayoutImage, thirdLayoutText,
                                        p.getType(), p.getLine());
                            }
                            if (i == 3) {
                                thirdArrow.setVisibility(View.VISIBLE);
                                vehicle.setImageAndText(fourthLayout, fourthLayoutImage, fourthLayoutText,
                                        p.getType(), p.getLine());
                            }
                        } else {
                            if (i == 0) {
                                vehicle.setImageAndText(firstLayout, firstLayoutImage, firstLayoutText,
                                        p.getType(), p.getLine());
                            }

                            if (i == 1) {
                                firstArrow.setVisibility(View.VISIBLE);
                                vehicle.setImageAndText(secondLayout, secondLayoutImage, secondLayoutText,
                                        p.getType(), p.getLine());
                            }
                            if (i == 2) {
                                secondArrow.setVisibility(View.VISIBLE);
                                vehicle.setImageAndText(thirdLayout, thirdLayoutImage, thirdLayoutText,
                                        p.getType(), p.getLine());
                            }
                            if (i == 3) {
                                thirdArrow.setVisibility(View.VISIBLE);
                                vehicle.setImageAndText(fourthLayout, fourthLayoutImage, fourthLayoutText,
                                        p.getType(), p.getLine());
                            }
                        }
                        // Steps past the fourth have no slot; any of them just shows the dots.
                        if (i >= 4) {
                            threeDots.setVisibility(View.VISIBLE);
                        }
                        i++;
                    }
                    // Time is shown even for an empty step list, and getStats() must be non-null
                    // whenever a route is present.
                    time.setVisibility(View.VISIBLE);
                    // Prefixing "" turns the duration into a String before setText.
                    time.setText("" + comment.getStats().getDuration());
                }
            }
        }
        // Rows bound at or past the last bound position slide up from the bottom, earlier ones
        // drop from the top; e.g. after position 5, binding 6 uses up_from_bottom and binding 3
        // uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(ctx, (position >= lastPosition) ? R.anim.up_from_bottom
                : R.anim.down_from_top);
        v.startAnimation(animation);
        // Recorded after the animation is chosen, so the next bind compares against this one.
        lastPosition = position;
        return v;
    }

}
