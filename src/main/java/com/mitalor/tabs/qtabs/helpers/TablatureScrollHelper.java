/*
 * Drives auto-scroll of a tablature ScrollView with a CountDownTimer that moves it one pixel per
 * tick, keeping the play icon, speed label and fading controls in step. startAutoScroll toggles:
 * it stops a running timer or starts a new one, so changeScrollSpeed stops first and then restarts
 * to apply a new tick interval. The flags scrollStopped, speedChanged and historySaved are shared
 * by these methods and the timer's ticks. When a scroll ends after a speed change and a user id is
 * known, the speed is sent to the server once. Favorite add and remove requests are also
 * dispatched here for a logged-in user.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitalor.tabs.qtabs.model.Settings;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.models.AddFavorite;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;

public class TablatureScrollHelper {

    private String logTag = "TablatureHelpers";
    private Context context;

    /**
     * Stays null when the singleton user has no id, which blocks favorites and speed saving.
     */
    private Integer userId = null;
    private Integer tabId = null;

    /**
     * Set by stopScroll and read by every tick, so a tick after a stop ends the scroll; cleared
     * again by each start, restart and speed change.
     */
    private boolean scrollStopped;
    /**
     * Set once the speed has been sent, so one helper sends it at most once.
     */
    private boolean historySaved;
    private boolean speedChanged;

    /**
     * Kept within 1 to 30 by changeScrollSpeed; the tick interval is 800 divided by it.
     */
    public Integer scrollSpeed;
    protected CountDownTimer scrollTimer;
    private ScrollView scrollView;
    private ImageView playImage;
    private TextView speedText;
    private RelativeLayout controlsLayout;

    public TablatureScrollHelper(Context context, Integer tabId, ScrollView scrollView, ImageView playImage, TextView speedText, RelativeLayout controlsLayout){

        scrollTimer = null;
        scrollStopped = false;
        historySaved = false;
        speedChanged = false;

        String userStringId = User.getInstance().id;

        if(userStringId != null){
            // Integer.parseInt throws NumberFormatException if the id is not a plain decimal
            // number.
            userId = Integer.parseInt(userStringId);
        }

        this.context = context;
        this.tabId = tabId;
        this.scrollView = scrollView;
        this.playImage = playImage;
        this.speedText = speedText;
        this.controlsLayout = controlsLayout;

        //Initial scroll speed
        this.scrollSpeed = PrefsHelper.getInt(context,"autoscroll_speed", 15);
    }

    /**
     * Returns true once the request is handed to RetroFitCalls, not when the server confirms it;
     * without a user id it shows a login toast and returns false, and addFavorite follows the same
     * contract.
     */
    public boolean removeFavorite(Integer songId){

        if(userId != null) {
            RetroFitCalls apiCall = new RetroFitCalls(context);
            apiCall.removeFromFavorites(context, userId, songId);
            return true;
        }else{
            //ACTION ERROR Need Login
            Toast.makeText(context, R.string.message_need_login, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public void restartFade(){
        fadeOutControls();
    }

    /**
     * Does nothing if no timer is running; nulling the field makes the next startAutoScroll start
     * a fresh timer instead of stopping.
     */
    public void stopScroll(){
        if(scrollTimer != null){
            Log.i(logTag,"STOPPING SCROLL");
            scrollStopped = true;
            scrollTimer.cancel();
            scrollTimer = null;
            setPlayIcon(R.drawable.ic_pause_white);
        }
    }

    public boolean addFavorite(Integer songId){

        if(userId != null) {
            AddFavorite addFav = new AddFavorite(userId.toString(), songId);
            RetroFitCalls apiCall = new RetroFitCalls(context);
            apiCall.addToFavorites(context,addFav);
            return true;
        }else{
            //ACTION ERROR Need Login
            Toast.makeText(context, R.string.message_need_login, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public int setScrollSpeed(Integer speed){
        scrollSpeed = speed;
        return scrollSpeed;
    }

    public int getScrollSpeed(){
        return scrollSpeed;
    }

    public void setPlayIcon(Integer playStatus){
        playImage.setImageResource(playStatus);
        fadeOutControls();
    }


    /**
     * Turns each <b> or <strong> chord into a clickable <strong class="chord"> link and keeps
     * column alignment in HTML, e.g. "<b>Am</b>" becomes the Am link followed by " &nbsp;", and
     * four spaces become four &nbsp;.
     */
    public String formatChords(String content){
        content = content.replaceAll("(<strong>|<b>)","<strong class=\"chord\"><a href=\"#\">");
        content = content.replaceAll("(</b>|</strong>)","</a></strong> &nbsp;");
        content = content.replaceAll("  ","&nbsp;&nbsp;");
        return content;
    }

    public void startAutoScroll(final ScrollView _scrollView, final Integer duration) {

        if(scrollTimer!= null){
            stopScroll();
        }else {
            // A start clears an earlier stop, or the first tick would cancel the new timer.
            scrollStopped = false;
            // Milliseconds per one-pixel tick by integer division: speed 15 gives 53 ms, 30 gives
            // 26 ms, 1 gives 800 ms; scrollSpeed must not be zero.
            final int speed = 800 / getScrollSpeed();

            Log.i(logTag+"/autoScrollDown", "speed: " + speed);

            // The timer runs at most 210 seconds, so at speed 15 it moves about 3960 pixels before
            // onFinish stops it.
            scrollTimer = new CountDownTimer(210000, speed) {

                int scrollY = _scrollView.getScrollY();
                // The last child is taken as the scrolled content, and its bottom edge marks the
                // end of the scroll.
                View view = _scrollView.getChildAt(_scrollView.getChildCount()-1);

                public void onFinish() {
                    Log.i(logTag+"/autoScrollDown", "FINISH SCROLL");
                    stopScroll();
                }

                public void onTick(long millisUntilFinished) {
                    scrollY = _scrollView.getScrollY();
                    // Pixels still hidden below the visible area; zero or less means the end is
                    // reached.
                    int bottomPos = view.getBottom()-(_scrollView.getHeight()+scrollY);

                    if (bottomPos > 0 && !scrollStopped) {

                        //compare with total duration of scroll
                        if((duration-millisUntilFinished) == _scrollView.getBottom()){
                            millisUntilFinished = duration;
                        }
                        _scrollView.scrollTo(0, ++scrollY);

                        Log.i(logTag+"/autoScrollDown", "i: " + scrollY);
                        Log.i(logTag+"/autoScrollDown", "millisUntilFinished: " + millisUntilFinished);
                        Log.i(logTag+"/autoScrollDown", "bottomPos: " + bottomPos);

                    } else {

                        // Reached at the end of the content or after a stop request; the timer is
                        // cancelled before the speed is saved.
                        this.cancel();
                        if(!historySaved && speedChanged && userId != null){
                            try {
                                Settings settings = new Settings(userId, tabId, getScrollSpeed());

                                Log.d(logTag+"/autoScrollDown", "USER: " + userId +  " TAB: " + tabId + " SPEED: " + getScrollSpeed());

                                RetroFitCalls apiCall = new RetroFitCalls(context);
                                apiCall.setHistoryTablatureSpeed(settings);
                                historySaved = true;
                            }catch (Exception ex){
                                Log.e(logTag, ex.getMessage());
                            }
                        }
                        // stopScroll still finds the timer field set, so it nulls it and updates
                        // the icon.
                        stopScroll();
                    }

                } // END ONTICK

            }.start();
             setPlayIcon(R.drawable.ic_play_white);
        }

    }


    /**
     * Resets the controls to full opacity, then fades them out over one second, so each icon or
     * speed change shows them briefly.
     */
    public void fadeOutControls(){
        controlsLayout.setAlpha(1.0f);
        controlsLayout.animate().alpha(0.0f).setDuration(1000).start();
    }

    public void restartAutoScroll(ScrollView _scrollView){

        scrollStopped = false;
        // 50 ms per pixel of the view's bottom position, e.g. 2000 px gives 100000 ms;
        // startAutoScroll uses it only in its elapsed-time comparison.
        Integer duration = _scrollView.getBottom()*50;
        startAutoScroll(_scrollView, duration);
    }

    public void changeScrollSpeed(Boolean up){

        scrollStopped = false;
        speedChanged = true;

        // Clamped after the step, so 30 up stays 30 and 1 down stays 1.
        if(up){
            scrollSpeed++;
            if(getScrollSpeed() > 30){
                //Set speed to fastest value when arrives to max
                setScrollSpeed(30);
            }
        }else{ // down
            scrollSpeed--;
            if(getScrollSpeed() < 1){
                //Set speed to slowest value when arrives to min
                setScrollSpeed(1);
            }
        }

        speedText.setText(scrollSpeed.toString());
        restartFade();

        // Because startAutoScroll toggles, a running timer is stopped first, or the call would
        // only stop it; both branches start scrolling, even from a pause.
        if(scrollTimer == null){
            restartAutoScroll(scrollView);
        }else{
            stopScroll();
            restartAutoScroll(scrollView);
        }

    }

}
