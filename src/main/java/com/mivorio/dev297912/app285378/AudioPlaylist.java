package com.mivorio.dev297912.app285378;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A remote playlist as read from its XML list:
 * <pre>
 * &lt;playlist&gt;
 *   &lt;entry path="http://host:port/file.mp3"&gt;
 *     &lt;title&gt;…&lt;/title&gt; &lt;artist&gt;…&lt;/artist&gt; &lt;album&gt;…&lt;/album&gt;
 *   &lt;/entry&gt;
 * &lt;/playlist&gt;
 * </pre>
 * Other elements are skipped; a missing child leaves that field empty.
 */
final class AudioPlaylist {
    final List<AudioEntry> entries = new ArrayList<AudioEntry>();

    /**
     * Reads the list from the stream, stopping early (with the entries read so far) once the
     * builder is cancelled.
     */
    AudioPlaylist(InputStream in, PlaylistBuilder builder) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            AudioEntry entry = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && !builder.isCancelled()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("entry".equals(name)) {
                        entry = new AudioEntry(this, (byte) 0);
                        entry.path = XmlParserUtils.readAttributeValue(parser, "path");
                        entries.add(entry);
                    } else if (entry != null && "title".equals(name)) {
                        entry.title = XmlParserUtils.readText(parser);
                    } else if (entry != null && "artist".equals(name)) {
                        entry.artist = XmlParserUtils.readText(parser);
                    } else if (entry != null && "album".equals(name)) {
                        entry.album = XmlParserUtils.readText(parser);
                    }
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
