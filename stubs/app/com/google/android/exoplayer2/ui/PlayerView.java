/* Stand-in for ExoPlayer 2.9's PlayerView: only the members this app calls (the player property), plus the
   constructors that XML inflation needs. It is a plain black frame; the stand-in player draws no video. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /** May be null to detach. */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
