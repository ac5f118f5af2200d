/*
 * Parses the raw changelog resource once, at construction, into header and text rows and shows
 * them in a vertical list through a fixed adapter.
 */
package it.gmariotti.changelibs.library.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for changeloglib's ChangeLogRecyclerView
 * (com.github.gabrielemariotti.changeloglib:changelog 2.1.0 is built on the com.android.support
 * libraries, which Maven Central does not serve). A list that reads the app's res/raw/changelog.xml:
 * &lt;changelog bulletedList="true|false"&gt; holding &lt;changelogversion versionName changeDate&gt;
 * elements of &lt;changelogtext&gt; lines. Each version shows as a header row, then its lines.
 */
public class ChangeLogRecyclerView extends RecyclerView {

    private static final class Row {
        final boolean header;
        final String text;

        Row(boolean header, String text) {
            this.header = header;
            this.text = text;
        }
    }

    public ChangeLogRecyclerView(Context context) {
        this(context, null);
    }

    public ChangeLogRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike changeloglib, whose view reads custom attributes such as the changelog file and the
     * row layouts, this stub reads none of them and always loads the raw resource named changelog
     * into built-in text rows.
     */
    public ChangeLogRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new RowAdapter(readChangelog(context)));
    }

    private static List<Row> readChangelog(Context context) {
        List<Row> rows = new ArrayList<>();
        int id = context.getResources().getIdentifier("changelog", "raw", context.getPackageName());
        if (id == 0)
            return rows;
        try (InputStream in = context.getResources().openRawResource(id)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            boolean bulleted = true;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG)
                    continue;
                switch (parser.getName()) {
                    case "changelog":
                        bulleted = !"false".equals(parser.getAttributeValue(null, "bulletedList"));
                        break;
                    case "changelogversion":
                        String version = parser.getAttributeValue(null, "versionName");
                        String date = parser.getAttributeValue(null, "changeDate");
                        rows.add(new Row(true, "Version " + (version != null ? version : "")
                                + (date != null ? "  " + date : "")));
                        break;
                    case "changelogtext":
                        String text = parser.nextText().trim();
                        rows.add(new Row(false, bulleted ? "\u2022 " + text : text));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rows;
    }

    private static final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Row> rows;

        RowAdapter(List<Row> rows) {
            this.rows = rows;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).header ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, viewType == 1 ? 12 : 4,
                    parent.getResources().getDisplayMetrics());
            int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    parent.getResources().getDisplayMetrics());
            view.setPadding(side, pad, side, pad / 2);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewType == 1 ? 16 : 14);
            if (viewType == 1)
                view.setTypeface(Typeface.DEFAULT_BOLD);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position).text);
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
