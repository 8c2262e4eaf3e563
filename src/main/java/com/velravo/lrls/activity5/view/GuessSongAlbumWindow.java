/*
 * Builds a floating panel with a tab and a list of albums, and attaches it to a host screen. The
 * constructor inflates the panel once and wires the tab to show or hide the list. show places that
 * single panel view into a RelativeLayout. updateList rebuilds the list's rows from album data,
 * and a tap on any row starts AlbumDetailActivity for that album.
 */
package com.velravo.lrls.activity5.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravo.lrls.R;
import com.velravo.lrls.activity5.AlbumDetailActivity;
import com.velravo.lrls.model.AlbumInfo;

import java.util.List;

/**
 * "Guess you like" panel laid over a screen: a tab that opens and closes a row of albums; a tap on
 * an album opens its detail page.
 */
public class GuessSongAlbumWindow {
    /**
     * The Activity serves two roles: it inflates the panel and rows, and it starts the detail page
     * when a row is tapped.
     */
    private Activity context;
    private View window;
    private LinearLayout guessList;

    public GuessSongAlbumWindow(Activity context) {
        this.context = context;
        window = View.inflate(context, R.layout.guess_song_album_window, null);
        guessList = (LinearLayout) window.findViewById(R.id.guess_album_list);
        window.findViewById(R.id.guess_album_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list: VISIBLE becomes GONE, and any other state (GONE or INVISIBLE)
                // becomes VISIBLE.
                guessList.setVisibility(guessList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /** Puts the panel at the right edge of layout, halfway down. */
    public void show(RelativeLayout layout) {
        // WRAP_CONTENT in both directions, so the panel takes only the space its tab and list
        // need.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The same view is added each time, so the panel belongs to one host layout at a time.
        layout.addView(window, params);
    }

    public void updateList(List<AlbumInfo> albumInfos) {
        // Clearing first makes each call replace the rows rather than append to them; an empty
        // list leaves only the tab.
        guessList.removeAllViews();
        // The loop variable is final so each row's click listener captures its own album.
        for (final AlbumInfo albumInfo : albumInfos) {
            View item = View.inflate(context, R.layout.guess_song_album_item, null);
            // Glide loads the preview image asynchronously into this row's image view.
            Glide.with(context).load(albumInfo.getPreview()).into((ImageView) item.findViewById(R.id.guess_album_img));
            ((TextView) item.findViewById(R.id.guess_album_name)).setText(albumInfo.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AlbumDetailActivity.class);
                    // The album id is passed to the detail page under the "albumId" extra key.
                    intent.putExtra("albumId", albumInfo.getAlbumId());
                    context.startActivity(intent);
                }
            });
            guessList.addView(item);
        }
    }
}
