/*
 * Stand-in for ExoPlayer 2.9 (not served at that API; a video player engine is a renderer).
 * Only the members the app calls, under their real names; nothing is decoded or drawn.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Shows a player: a black frame (nothing is drawn) holding the controller, which a touch or a key
 * brings up; the resize mode says how the video would fit the frame.
 */
public class PlayerView extends FrameLayout {
    private final PlayerControlView controller;
    private Player player;
    private boolean useController = true;
    private boolean controllerHideOnTouch = true;
    private int resizeMode;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        controller = new PlayerControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            controller.hide();
        }
    }

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void showController() {
        if (useController && player != null) {
            controller.show();
        }
    }

    public void hideController() {
        controller.hide();
    }

    /** Handles the media play/pause key; true when it did. */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        if (!useController || player == null || event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!useController || player == null || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (!controller.isVisible()) {
            controller.show();
        } else if (controllerHideOnTouch) {
            controller.hide();
        }
        return true;
    }
}
