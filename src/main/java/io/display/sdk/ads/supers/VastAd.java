/*
 * A video ad whose media comes from a VAST document. Preloading reads the first MediaFile of the
 * "vast" parameter into videoData, keeps its URL, fetches that URL with FileLoader and reports the
 * result to every preload listener. The listener that AdUnit adds in its constructor marks the ad
 * loaded on success. Later, createAdView checks that the fetched file exists, keeps a weak
 * reference to the context, builds the VideoPlayer and lets the subclass configure it.
 * playFromFile and getView need that player, so preload must run first, then createAdView.
 */
package io.display.sdk.ads.supers;

import android.content.Context;
import android.util.Xml;
import android.view.View;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.components.VideoPlayer;
import io.display.sdk.ads.tools.FileLoader;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A video ad described by a VAST document (the ad's "vast" field). Preloading fetches its media
 * file; rendering builds a {@link VideoPlayer} that plays the fetched file.
 */
public abstract class VastAd extends AdUnit {
    protected VideoPlayer player;
    protected JSONObject videoData;
    protected String url;
    protected WeakReference<Context> context;

    public VastAd(String requestId, JSONObject params, JSONObject offering) {
        super(requestId, params, offering);
    }

    /**
     * Sets the player's features and listeners, right after the player is built.
     */
    protected abstract void setVideoFeatures();

    /**
     * Reads the first MediaFile of the VAST document into videoData: its "url" and "type".
     */
    protected void parseMediaFile() throws DioSdkInternalException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(params.getString("vast")));
            // Walks the parse events until the document ends, but returns at the first MediaFile
            // start tag. With two MediaFile elements, only the first one's type and URL are kept.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
                    JSONObject media = new JSONObject();
                    media.put("type", parser.getAttributeValue(null, "type"));
                    // nextText reads the element's text. trim drops the whitespace around a URL
                    // that is written on its own lines inside the element.
                    media.put("url", parser.nextText().trim());
                    videoData = media;
                    return;
                }
            }
        } catch (JSONException | XmlPullParserException | IOException e) {
            throw new DioSdkInternalException("bad VAST document: " + e.getMessage());
        }
        // Reached only when the whole document was parsed without finding a MediaFile.
        throw new DioSdkInternalException("no media file in the VAST document of ad " + id);
    }

    @Override
    public void preload() {
        try {
            // A parse failure is only printed here. The videoData check below then reports it to
            // the listeners as an error instead of throwing to the caller.
            parseMediaFile();
        } catch (DioSdkInternalException e) {
            e.printStackTrace();
        }

        if (videoData == null) {
            for(AdUnit.OnPreloadListener listener: preloadListeners) {
                listener.onError();
            }
            return;
        }
        url = videoData.optString("url");

        FileLoader fileLoader = new FileLoader(url);
        fileLoader.setListener(new FileLoader.OnLoadedListener() {
            @Override
            public void onLoaded() {
                // This loop includes the listener from the AdUnit constructor, so the ad is marked
                // loaded before or alongside the caller's listeners.
                for (AdUnit.OnPreloadListener listener : preloadListeners) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onLoadError() {
                for (AdUnit.OnPreloadListener listener: preloadListeners) {
                    listener.onError();
                }
            }
        });
        fileLoader.exec();
    }

    protected void renderAdComponents() {
        // The context was stored just before, in createAdView. get() returns null only if that
        // context has since been garbage-collected.
        player = new VideoPlayer(context.get());
        setVideoFeatures();
    }

    protected void playFromFile() throws DioSdkInternalException {
        // Looks up the file that preload fetched for the same URL. Null means the fetch has not
        // produced one.
        File file = FileLoader.getFile(url);
        if (file == null) {
            throw new DioSdkInternalException("the video of ad " + id + " is not loaded");
        }
        player.play(file.getPath());
    }

    /**
     * The first call marks the ad impressed and reports it shown.
     */
    protected void markImpressed() {
        // The impressed flag means repeated calls report onShown only once.
        if (!impressed) {
            impressed = true;
            if (eventListener != null) {
                eventListener.onShown(this);
            }
        }
    }

    public View getView() throws AdViewException {
        // player is set only by renderAdComponents, which createAdView calls.
        if (player == null) {
            throw new AdViewException("the ad has no player");
        }
        return player.getView();
    }

    /**
     * Reports the ad closed. Subclasses stop what they show.
     */
    public void close() {
        if (eventListener != null) {
            eventListener.onClosed(this);
        }
    }

    /**
     * Builds the player for {@link #showAd(Context)}, which needs the fetched video.
     */
    @Override
    protected void createAdView(Context ctx) throws AdViewException {
        // The check comes before the context is stored, so a failed call keeps any earlier context
        // and player.
        if (FileLoader.getFile(url) == null) {
            throw new AdViewException("the video of ad " + id + " is not loaded");
        }
        context = new WeakReference<Context>(ctx);
        renderAdComponents();
    }

    public void activityPaused() {
        // The null check lets lifecycle calls arrive before the player is built.
        if (player != null) {
            player.pause();
        }
    }

    public void activityResumed() {
        if (player != null) {
            player.resume();
        }
    }
}
