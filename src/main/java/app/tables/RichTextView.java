/*
 * Renders an HTML-like markup string as styled, clickable text inside a LinearLayout that the view
 * owns and hands out through getContainer. setRichText wraps the markup in an rtv tag and passes
 * it to buildSpannable, which runs Html.fromHtml with RemoteImageGetter and RichTagHandler. When
 * RichTagHandler meets rtv it swaps in RichContentHandler, which rewrites the custom label, tel,
 * sup and sub tags into ones Html understands. buildSpannable then turns every URLSpan into a
 * LinkSpan that reports clicks to the LinkClickListener. Remote images load in ImageLoadTask and
 * are swapped in by replaceImage on the UI thread, and release cancels them. Styles, margins,
 * paddings and size flags are recorded first and take effect through applyAppearance, which
 * addToContainer and bindToContainer call.
 */
package app.tables;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.Attributes2Impl;

public class RichTextView extends TextView implements Toggleable {
    public static final int GRAVITY_BOTTOM_CENTER = 81;
    public static final int GRAVITY_BOTTOM_END = 85;
    public static final int GRAVITY_BOTTOM_START = 83;
    public static final int GRAVITY_CENTER = 17;
    public static final int GRAVITY_CENTER_END = 21;
    public static final int GRAVITY_CENTER_START = 19;
    public static final int GRAVITY_TOP_CENTER = 49;
    public static final int GRAVITY_TOP_END = 53;
    public static final int GRAVITY_TOP_START = 51;
    public static final String TAG = "KonyRichText";
    /**
     * Set once addToContainer has put this view into the container, so a second call returns
     * without adding it again.
     */
    public boolean attached;
    private Drawable background;
    private LinearLayout container;
    private LinearLayout.LayoutParams containerParams;
    private boolean fillHeight;
    /**
     * Placeholder image spans from the last parse that still wait for a remote drawable;
     * replaceImage matches them by their source URL.
     */
    private List<ImageSpan> imageSpans;
    private ArrayList<AsyncTask<String, Void, Drawable>> imageTasks;
    /**
     * Set while parsing whenever an a element closes, including ones made from tel, and decides
     * whether setRichText installs link movement.
     */
    public boolean hasLinks;
    private LinkClickListener linkListener;
    private CellStyle linkStyle;
    private Rect margin;
    /**
     * Unscaled paddings from setPaddings; setLevel derives padding from these so that repeated
     * scaling never compounds.
     */
    private Rect basePadding;
    private Rect padding;
    private int scalePercent;
    private CellStyle style;
    private LinearLayout.LayoutParams viewParams;
    public SpannableStringBuilder text;
    private String contentDescription = "";
    /**
     * Accessibility mode for applyContentDescription: 0 hides the view from accessibility, 1 makes
     * it focusable, and -1 leaves focus alone.
     */
    private int accessibilityMode = -1;
    private boolean includeTextInDescription = true;
    private boolean enabled = false;

    public interface LinkClickListener {
        void onLinkClick(View view, String linkText, String url);
    }

    public RichTextView(Context context) {
        super(context);
        this.attached = false;
        this.style = null;
        this.linkStyle = null;
        this.margin = null;
        this.padding = null;
        this.basePadding = null;
        // The container wraps this view; both layout params start at wrap_content (-2) in each
        // direction until the setters change them.
        this.container = new LinearLayout(context);
        this.containerParams = new LinearLayout.LayoutParams(-2, -2);
        this.viewParams = new LinearLayout.LayoutParams(-2, -2);
        setDrawingCacheEnabled(false);
        setLinksClickable(true);
    }

    /* Maps the custom tags (label, tel, sup/sub) onto tags that Html understands. */
    public class RichContentHandler implements ContentHandler {
        private ContentHandler wrapped;

        public RichContentHandler(ContentHandler contentHandler) {
            this.wrapped = contentHandler;
        }

        @Override // org.xml.sax.ContentHandler
        public void startPrefixMapping(String prefix, String uri) throws SAXException {
            this.wrapped.startPrefixMapping(prefix, uri);
        }

        @Override // org.xml.sax.ContentHandler
        public void startElement(String uri, String elementName, String qName, org.xml.sax.Attributes attributes) throws SAXException {
            if (elementName.equalsIgnoreCase("label")) {
                elementName = "font";
                Attributes2Impl attrs2 = new Attributes2Impl();
                for (int i = 0; i < attributes.getLength(); i++) {
                    if (attributes.getLocalName(i).equalsIgnoreCase("style")) {
                        // The style value is lowercased and split on semicolons, so
                        // style="color:Red; font-size:12" gives color="red" and size="12", each
                        // taken from after the first colon and trimmed.
                        String values = attributes.getValue(i).toLowerCase();
                        String[] parts = values.split(";");
                        for (String item : parts) {
                            if (item.trim().toLowerCase().startsWith("color")) {
                                attrs2.addAttribute("", "color", "", "CDATA", item.substring(item.indexOf(":") + 1).trim());
                            } else if (item.trim().toLowerCase().startsWith("font-size")) {
                                attrs2.addAttribute("", "size", "", "CDATA", item.substring(item.indexOf(":") + 1).trim());
                            }
                        }
                    }
                }
                attributes = attrs2;
            } else if (elementName.equalsIgnoreCase("tel")) {
                elementName = "a";
                Attributes2Impl attrs22 = new Attributes2Impl();
                for (int i2 = 0; i2 < attributes.getLength(); i2++) {
                    if (attributes.getLocalName(i2).equalsIgnoreCase("number")) {
                        attrs22.addAttribute("", "href", "", "CDATA", "tel:" + attributes.getValue(i2).trim());
                    }
                }
                attributes = attrs22;
            } else if (elementName.equalsIgnoreCase("sup") || elementName.equalsIgnoreCase("sub")) {
                // The original sup or sub is opened first and a small element is nested inside it,
                // so the text is both shifted and shrunk; endElement closes them in reverse order.
                this.wrapped.startElement(uri, elementName, qName, attributes);
                elementName = "small";
            }
            this.wrapped.startElement(uri, elementName, qName, attributes);
        }

        @Override // org.xml.sax.ContentHandler
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // The end tags get the same renames as startElement, so the wrapped handler sees
            // balanced font and a elements.
            if (localName.equalsIgnoreCase("label")) {
                localName = "font";
            } else if (localName.equalsIgnoreCase("tel")) {
                localName = "a";
            } else if (localName.equalsIgnoreCase("sup") || localName.equalsIgnoreCase("sub")) {
                this.wrapped.endElement(uri, "small", qName);
            }
            if (localName.equalsIgnoreCase("a")) {
                RichTextView.this.hasLinks = true;
            }
            this.wrapped.endElement(uri, localName, qName);
        }

        @Override // org.xml.sax.ContentHandler
        public void startDocument() throws SAXException {
            this.wrapped.startDocument();
        }

        @Override // org.xml.sax.ContentHandler
        public void skippedEntity(String name) throws SAXException {
            this.wrapped.skippedEntity(name);
        }

        @Override // org.xml.sax.ContentHandler
        public void setDocumentLocator(Locator locator) {
            this.wrapped.setDocumentLocator(locator);
        }

        @Override // org.xml.sax.ContentHandler
        public void processingInstruction(String target, String data) throws SAXException {
            this.wrapped.processingInstruction(target, data);
        }

        @Override // org.xml.sax.ContentHandler
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
            this.wrapped.ignorableWhitespace(ch, start, length);
        }

        @Override // org.xml.sax.ContentHandler
        public void endPrefixMapping(String prefix) throws SAXException {
            this.wrapped.endPrefixMapping(prefix);
        }

        @Override // org.xml.sax.ContentHandler
        public void endDocument() throws SAXException {
            this.wrapped.endDocument();
        }

        @Override // org.xml.sax.ContentHandler
        public void characters(char[] ch, int start, int length) throws SAXException {
            this.wrapped.characters(ch, start, length);
        }
    }

    public class RichTagHandler implements Html.TagHandler {

        @Override // android.text.Html.TagHandler
        public void handleTag(boolean opening, String tag, Editable text, XMLReader xmlReader) {
            // The <rtv> wrapper tag installs the custom content handler on the parser
            if (tag.equals("rtv")) {
                ContentHandler handler = xmlReader.getContentHandler();
                // From here on every element passes through RichContentHandler, which is how the
                // custom tags get rewritten.
                xmlReader.setContentHandler(new RichContentHandler(handler));
            }
        }
    }

    /**
     * A null style clears the background; otherwise a fresh background drawable is built from the
     * style, and applyAppearance later puts it on the view.
     */
    public void setStyle(CellStyle cellStyle) {
        this.style = cellStyle;
        if (this.style != null) {
            this.background = this.style.createBackgroundDrawable();
        } else {
            this.background = null;
        }
        // A SkinDrawable is told to use padding, so applyAppearance can hand it the paddings
        // instead of setting them on the view.
        if (this.background != null && (this.background instanceof SkinDrawable)) {
            ((SkinDrawable) this.background).setUsePadding(true);
        }
    }

    /**
     * The insets array is read in left, top, right, bottom order; the margin is also kept so
     * applyMinHeight can subtract it.
     */
    public void setMargin(int[] insets) {
        this.margin = new Rect();
        this.margin.left = insets[0];
        this.margin.top = insets[1];
        this.margin.right = insets[2];
        this.margin.bottom = insets[3];
        InsetsHelper.applyInsets(insets, this.container, this.containerParams);
    }

    /**
     * Stores the same insets twice: padding is the value in use, and basePadding stays unchanged
     * as the source for setLevel scaling.
     */
    public void setPaddings(int[] insets) {
        this.padding = new Rect();
        this.padding.left = insets[0];
        this.padding.top = insets[1];
        this.padding.right = insets[2];
        this.padding.bottom = insets[3];
        this.basePadding = new Rect();
        this.basePadding.left = insets[0];
        this.basePadding.top = insets[1];
        this.basePadding.right = insets[2];
        this.basePadding.bottom = insets[3];
    }

    /**
     * Pushes background, padding and text styling onto the view; without a style it falls back to
     * size 14, the default typeface and a fixed default color.
     */
    public void applyAppearance() {
        // With a SkinDrawable background the padding goes into the drawable as an offset; with no
        // background it becomes view padding; with any other background it isn't applied here.
        if (this.padding != null && this.background != null && (this.background instanceof SkinDrawable)) {
            ((SkinDrawable) this.background).setPaddingOffset(this.padding);
        }
        setBackgroundDrawable(null);
        setBackgroundDrawable(this.background);
        if (this.padding != null && this.background == null) {
            setPadding(this.padding.left, this.padding.top, this.padding.right, this.padding.bottom);
        }
        int fontStyle = 0;
        float size = 14.0f;
        int color = -16777216;
        Typeface font = CellStyle.DEFAULT_TYPEFACE;
        if (this.style != null) {
            font = this.style.getTypeface();
            fontStyle = this.style.getFontStyle();
            size = this.style.getFontSize();
            color = this.style.getTextColor();
            if (this.style.isUnderline()) {
                // Spannable text gets one underline span over its whole length, while plain text
                // is replaced by CellStyle's underlined version, keeping the selection state.
                CharSequence text = getText();
                if (text instanceof Spannable) {
                    Spannable str = (Spannable) text;
                    str.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                } else {
                    String str2 = text.toString();
                    setTextKeepState(CellStyle.underlineText(str2));
                }
            }
            this.style.applyShadow(this);
            this.style.applyAntiAlias(this);
        }
        setTypeface(font, fontStyle);
        setTextSize(size);
        setTextColor(color);
    }

    public class RemoteImageGetter implements Html.ImageGetter {

        @Override // android.text.Html.ImageGetter
        public Drawable getDrawable(String url) {
            Drawable drawable = null;
            if (url.startsWith("http") || url.startsWith("https")) {
                if (RichTextView.this.imageTasks == null) {
                    RichTextView.this.imageTasks = new ArrayList();
                }
                // Remote images load in the background and null is returned, so Html inserts a
                // placeholder image span with this URL as its source, which replaceImage later
                // looks for.
                RichTextView.this.imageTasks.add(new ImageLoadTask(url).execute(new String[0]));
            } else {
                // Other sources load right away and are sized to their intrinsic width and height;
                // a null result also leaves Html to insert a placeholder.
                drawable = CellStyle.loadDrawable(url);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            }
            return drawable;
        }
    }

    /**
     * Parses the markup and gives the result an image span list plus LinkSpans in place of
     * URLSpans, so the text can render links and later swap in images.
     */
    private SpannableStringBuilder buildSpannable(String html) {
        SpannableStringBuilder spannable;
        // Android 24 and later take the extra flags argument; 0 asks for the legacy parsing mode
        // there.
        if (Build.VERSION.SDK_INT >= 24) {
            spannable = (SpannableStringBuilder) Html.fromHtml(html, 0, new RemoteImageGetter(), new RichTagHandler());
        } else {
            spannable = (SpannableStringBuilder) Html.fromHtml(html, new RemoteImageGetter(), new RichTagHandler());
        }
        ImageSpan[] images = (ImageSpan[]) spannable.getSpans(0, spannable.length(), ImageSpan.class);
        if (images != null && images.length > 0) {
            this.imageSpans = new ArrayList(Arrays.asList(images));
        }
        int nextSpan = 0;
        int endBoundary = spannable.length();
        // Walks the text from one URLSpan boundary to the next and converts every URLSpan in each
        // stretch, keeping its URL and range.
        while (nextSpan < spannable.length()) {
            int nextSpan2 = spannable.nextSpanTransition(nextSpan, endBoundary, URLSpan.class);
            URLSpan[] urls = (URLSpan[]) spannable.getSpans(nextSpan, nextSpan2, URLSpan.class);
            for (URLSpan span : urls) {
                int s = spannable.getSpanStart(span);
                int e = spannable.getSpanEnd(span);
                spannable.setSpan(new LinkSpan(span.getURL()), s, e, 0x21);
                spannable.removeSpan(span);
                // Colors and underlines inside a link are removed and set again after the
                // LinkSpan, so that they come later in span order and their own styling is drawn
                // over the LinkSpan's.
                ForegroundColorSpan[] colors = (ForegroundColorSpan[]) spannable.getSpans(s, e, ForegroundColorSpan.class);
                for (ForegroundColorSpan color : colors) {
                    int cs = spannable.getSpanStart(color);
                    int ce = spannable.getSpanEnd(color);
                    spannable.removeSpan(color);
                    spannable.setSpan(color, cs, ce, 0x21);
                }
                UnderlineSpan[] underlines = (UnderlineSpan[]) spannable.getSpans(s, e, UnderlineSpan.class);
                for (UnderlineSpan underline : underlines) {
                    int us = spannable.getSpanStart(underline);
                    int ue = spannable.getSpanEnd(underline);
                    spannable.removeSpan(underline);
                    spannable.setSpan(underline, us, ue, 0x21);
                }
            }
            nextSpan = nextSpan2;
        }
        return spannable;
    }

    /**
     * Links clear to false first because the content handler only ever sets them to true during
     * parsing.
     */
    public void setRichText(String html) {
        this.hasLinks = false;
        // The rtv wrapper exists only so RichTagHandler can install the content handler before the
        // real tags are read.
        this.text = buildSpannable("<rtv>" + html + "</rtv>");
        super.setText(this.text, TextView.BufferType.SPANNABLE);
        // Link movement is needed for LinkSpan clicks; without links the view is also made not
        // clickable, so touches aren't taken by it.
        if (this.hasLinks) {
            setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            setMovementMethod(null);
            setClickable(false);
        }
        // When the text is meant to be part of the description, the visible text is put in
        // front of the stored description.
        if (!this.includeTextInDescription) {
            applyContentDescription(this.contentDescription);
        } else {
            // For example, text "Hello" and stored description " button" give "Hello button" as
            // the description.
            applyContentDescription(getText() + this.contentDescription);
        }
    }

    /**
     * The view itself only ever gets visible (0) or gone (8), while the container takes the exact
     * value, so invisible hides the view fully but keeps the container's space.
     */
    public void setContainerVisibility(int visibility) {
        setVisibility(visibility == 0 ? 0 : 8);
        this.container.setVisibility(visibility);
    }

    /**
     * -1 means no explicit value, so the default decides between visible and gone; the container
     * always takes the default.
     */
    public void setVisibilityOrDefault(int visibility, int defaultVisibility) {
        if (visibility == -1) {
            setVisibility(defaultVisibility == 0 ? 0 : 8);
        } else {
            setVisibility(visibility);
        }
        this.container.setVisibility(defaultVisibility);
    }

    /**
     * Zero width with a weight lets the parent LinearLayout share out the spare width by weight.
     */
    public void setWeight(float weight) {
        this.containerParams.width = 0;
        this.containerParams.weight = weight;
    }

    /**
     * -1 is match_parent and -2 is wrap_content, set on both the container and the view within it.
     */
    public void setFillWidth(boolean value) {
        this.containerParams.width = value ? -1 : -2;
        this.viewParams.width = value ? -1 : -2;
    }

    /**
     * Also records the flag that applyMinHeight checks before doing anything.
     */
    public void setFillHeight(boolean value) {
        this.viewParams.height = value ? -1 : -2;
        this.fillHeight = value;
    }

    /**
     * The same gravity places the container in its parent, lays out children in the container, and
     * aligns the text in the view.
     */
    public void setAlignment(int alignment) {
        this.containerParams.gravity = alignment;
        this.container.setGravity(alignment);
        setGravity(alignment);
    }

    public void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    public void setLinkListener(LinkClickListener listener) {
        this.linkListener = listener;
    }

    /**
     * Applies params, appearance and tag without adding this view to the container and without
     * setting attached.
     */
    public void bindToContainer() {
        this.container.setLayoutParams(this.containerParams);
        applyAppearance();
        // The tag lets code that only holds the container get back to this view.
        this.container.setTag(this);
    }

    /**
     * Adds this view to its container once, using viewParams, then styles it.
     */
    public void addToContainer() {
        if (this.attached) {
            return;
        }
        this.container.setLayoutParams(this.containerParams);
        this.container.addView(this, this.viewParams);
        applyAppearance();
        this.container.setTag(this);
        this.attached = true;
    }

    public View getContainer() {
        return this.container;
    }

    public void setLinkStyle(CellStyle cellStyle) {
        this.linkStyle = cellStyle;
    }

    /**
     * Cancels every image load and drops the span list, so any result that arrives later finds no
     * spans and replaceImage returns at once.
     */
    public void release() {
        if (this.imageTasks != null) {
            int count = this.imageTasks.size();
            for (int i = 0; i < count; i++) {
                AsyncTask<String, Void, Drawable> task = this.imageTasks.get(i);
                task.cancel(true);
            }
            this.imageTasks.clear();
            this.imageTasks = null;
        }
        if (this.imageSpans != null) {
            this.imageSpans.clear();
            this.imageSpans = null;
        }
        setBackgroundDrawable(null);
        this.background = null;
    }

    public void setClickEnabled(boolean value) {
        setEnabled(value);
    }

    /**
     * Only views that fill height react; the margin is taken off the given height, and the
     * container only changes when the measured height differs from that result.
     */
    public void applyMinHeight(int minHeight) {
        if (!this.fillHeight) {
            return;
        }
        int newMinHeight = minHeight;
        if (this.margin != null) {
            newMinHeight = InsetsHelper.subtractInsets(minHeight, new int[]{this.margin.left, this.margin.top, this.margin.right, this.margin.bottom});
        }
        if (getMeasuredHeight() == newMinHeight) {
            return;
        }
        this.container.setMinimumHeight(newMinHeight);
        this.container.requestLayout();
    }

    /**
     * Replaces each URLSpan so clicks go to the view's LinkClickListener and drawing follows
     * linkStyle.
     */
    public class LinkSpan extends ClickableSpan {
        public String url;

        public LinkSpan(String _url) {
            this.url = _url;
        }

        public String getLinkText() {
            // The link text is cut from the builder set in setRichText using this span's own start
            // and end there.
            return RichTextView.this.text.subSequence(RichTextView.this.text.getSpanStart(this), RichTextView.this.text.getSpanEnd(this)).toString();
        }

        @Override // android.text.style.ClickableSpan
        public void onClick(View widget) {
            // A disabled view drops the click, so setClickEnabled(false) turns links off.
            if (!widget.isEnabled()) {
                return;
            }
            if (RichTextView.this.linkListener != null) {
                RichTextView.this.linkListener.onLinkClick(widget, getLinkText(), this.url);
            }
        }

        @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (RichTextView.this.linkStyle == null) {
                return;
            }
            // Font style 1 or 3 (bold, bold italic) gives fake bold; 2 or 3 (italic, bold italic)
            // gives a -0.25 skew instead of an italic font.
            if (RichTextView.this.linkStyle.getFontStyle() == 1 || RichTextView.this.linkStyle.getFontStyle() == 3) {
                ds.setFakeBoldText(true);
            } else {
                ds.setFakeBoldText(false);
            }
            ds.setTypeface(RichTextView.this.linkStyle.getTypeface());
            ds.setColor(RichTextView.this.linkStyle.getTextColor());
            // The style's font size is read as scaled pixels (unit 2) and turned into pixels with
            // the display metrics.
            ds.setTextSize(TypedValue.applyDimension(2, RichTextView.this.linkStyle.getFontSize(), RichTextView.this.getContext().getResources().getDisplayMetrics()));
            if (RichTextView.this.linkStyle.getFontStyle() == 2 || RichTextView.this.linkStyle.getFontStyle() == 3) {
                ds.setTextSkewX(-0.25f);
            }
            ds.bgColor = RichTextView.this.linkStyle.getBackgroundColor();
            ds.setUnderlineText(RichTextView.this.linkStyle.isUnderline());
        }
    }

    public class ImageLoadTask extends AsyncTask<String, Void, Drawable> {
        private String url;

        public ImageLoadTask(String url) {
            this.url = url;
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
        }

        /**
         * beginImageLoad and endImageLoad bracket the load on the activity context; only
         * bitmap-based drawables are returned, anything else gives null, which replaceImage
         * ignores.
         */
        public Drawable doInBackground(String... params) {
            Drawable loadDrawable = null;
            KonyMain context = KonyMain.getActContext();
            context.beginImageLoad();
            Object drawable = CellStyle.loadDrawable(this.url);
            if (drawable != null && drawable instanceof BitmapDrawable) {
                loadDrawable = (BitmapHolderDrawable) drawable;
            }
            context.endImageLoad();
            return loadDrawable;
        }

        @Override // android.os.AsyncTask
        public void onCancelled() {
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Drawable result) {
            // replaceImage changes the displayed text, so it must run on the main thread; off it,
            // the call is posted there.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                RichTextView.this.replaceImage(this.url, result);
                return;
            }
            class InnerRunnable implements Runnable {
                InnerRunnable() {
                }

                @Override // java.lang.Runnable
                public void run() {
                    RichTextView.this.replaceImage(ImageLoadTask.this.url, result);
                }
            }
            KonyMain.postToUi(new InnerRunnable());
        }
    }

    /**
     * Swaps each placeholder span whose source equals the URL for an ImageSpan of the loaded
     * drawable at the same range, sized to its intrinsic width and height.
     */
    public void replaceImage(String source, Drawable result) {
        if (result == null || this.imageSpans == null) {
            return;
        }
        List<ImageSpan> imageSpans = this.imageSpans;
        for (int i = 0; i < imageSpans.size(); i++) {
            ImageSpan span = imageSpans.get(i);
            if (source.equals(span.getSource())) {
                int spanStart = this.text.getSpanStart(span);
                int spanEnd = this.text.getSpanEnd(span);
                // A start or end of -1 means the span is no longer in the text, so it is left in
                // the list.
                if (spanStart != -1 && spanEnd != -1) {
                    result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                    this.text.setSpan(new ImageSpan(result), spanStart, spanEnd, 0x21);
                    this.text.removeSpan(span);
                    imageSpans.remove(i);
                }
            }
        }
        // Once no placeholders remain the list is dropped, so later results return at the first
        // check.
        if (imageSpans.size() == 0) {
            imageSpans.clear();
            this.imageSpans = null;
            imageSpans = null;
        }
        // Setting the same builder again makes the view pick up the changed spans while keeping
        // selection and scroll state.
        setTextKeepState(this.text);
    }

    /**
     * Builds a new background from the current style and applies it with the rest of the
     * appearance.
     */
    public void reapplyStyle() {
        setStyle(this.style);
        applyAppearance();
    }

    @Override // android.widget.TextView
    public void setHeight(int pixels) {
        // The container gets the same fixed pixel size as the view, so the two stay in step;
        // setWidth does the same for width.
        this.containerParams.height = pixels;
        super.setHeight(pixels);
    }

    @Override // android.widget.TextView
    public void setWidth(int pixels) {
        this.containerParams.width = pixels;
        super.setWidth(pixels);
    }

    /**
     * Stores the settings and applies the description alone; setRichText applies it again with the
     * text in front when includeTextInDescription is true.
     */
    public void setAccessibility(String contentDescription, int accessibilityMode, boolean includeTextInDescription) {
        this.contentDescription = contentDescription;
        this.accessibilityMode = accessibilityMode;
        this.includeTextInDescription = includeTextInDescription;
        applyContentDescription(this.contentDescription);
    }

    public void applyContentDescription(String description) {
        // Mode 0 always ends with no description; on Android 16 and later that also clears the
        // stored description and marks the view not important for accessibility (2).
        if (KonyMain.sdkVersion > 3) {
            if (this.accessibilityMode == 0) {
                setFocusable(false);
                description = null;
            } else if (this.accessibilityMode == 1) {
                setFocusable(true);
            }
            if (description != null) {
                // A description marks the view important for accessibility (1) on Android 16 and
                // later.
                setContentDescription(description);
                if (KonyMain.sdkVersion >= 16) {
                    setImportantForAccessibility(1);
                }
            } else if (KonyMain.sdkVersion >= 16) {
                this.contentDescription = "";
                setImportantForAccessibility(2);
            } else {
                setContentDescription("");
            }
        }
    }

    /**
     * Scales the paddings again by the last percentage given to setLevel.
     */
    public void reset() {
        setLevel(this.scalePercent);
    }

    /**
     * Each padding side becomes its base value times the percentage over 100, with integer
     * division, so base 15 at 50 percent gives 7.
     */
    public void setLevel(int percents) {
        this.scalePercent = percents;
        if (this.basePadding != null) {
            int leftPadding = this.basePadding.left;
            int topPadding = this.basePadding.top;
            int rightPadding = this.basePadding.right;
            int bottomPadding = this.basePadding.bottom;
            this.padding.left = (leftPadding * percents) / 100;
            this.padding.top = (topPadding * percents) / 100;
            this.padding.right = (rightPadding * percents) / 100;
            this.padding.bottom = (bottomPadding * percents) / 100;
        }
        // A percentage of 0 or less stores the scaled paddings but leaves the view as it is until
        // the next applyAppearance.
        if (percents > 0) {
            applyAppearance();
        }
    }

    /**
     * Only stores the flag; setEnabled, which LinkSpan checks, is separate.
     */
    public void setEnabled2(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled2() {
        return this.enabled;
    }
}
