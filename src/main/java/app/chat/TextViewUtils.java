/*
 * Turns HTML strings into styled text for TextViews and adds search highlighting, direction
 * detection and tap-only link handling. setHtmlText calls fromHtml, which renames p, li and styled
 * span tags so the platform parser passes them to HtmlTagHandler. That handler inserts line
 * breaks, list numbers and size, colour and style spans into the growing Editable. When links are
 * enabled, LinkTouchHandler becomes the view's movement method and fires link clicks only for
 * short taps.
 */
package app.chat;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.vocalocity.Administration.R;

import app.logging.LoggerProvider;
import app.util.AppUtils;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class TextViewUtils
{

    /**
     * Captured once when the class loads, so both sides of the case-insensitive search lower-case
     * with that locale for the life of the process.
     */
    private static Locale locale = Locale.getDefault();
    
    /**
     * Given an HTML String, convert it to a CharSequence that can be printed to a UI element,
     * i.e. a TextView through the CharSequence interface.
     * 
     * The p, li and span tags are renamed to custom tags that are handled by HtmlTagHandler.
     * 
     * Exceptions are consumed and null is returned.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String str)
    { 
        CharSequence result = null;
        
        // Renaming example: "<li>a</li>" becomes "<nli>a</nli>" and "<span
        // style=\"color:#FF0000\">x</span>" becomes "<nspan nstyle=\"color:#FF0000\">x</nspan>". A
        // plain "<span>" also becomes "<nspan>" and gets the "default" style. A null str throws
        // inside replaceAll and ends in the catch, so null is returned.
        try
        {
            // Need to escape tags that contain valid html tags because fromHtml() has a built-in HTML parser
            // The parser will interpret the custom tags, ex: <span style="5pt" /> as the HTML5 span tag
            // In our case we want to tread the <span /> and <p> tags as the <custom_name /> tag
            result = Html.fromHtml(str.replaceAll("<p>","<nnp>").replaceAll("</p>","</nnp>").replaceAll("li>","nli>").replaceAll("<span style","<nspan nstyle").replaceAll("span>", "nspan>"), 
                    Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_OPTION_USE_CSS_COLORS, null, new HtmlTagHandler());
        }
        catch(Exception e)
        {
            // The stack trace is logged and null returned; setHtmlText turns a null result into
            // empty text when links are enabled.
            LoggerProvider.getLogger().logFormatted("TextViewUtils:fromHtml: Could not parse text to HTML", AppUtils.stackTraceOf(e));
            return null;
        }
        
        return result;
    }
    /**
     * Matching is case-insensitive, because term and text are both lower-cased, and literal,
     * because Pattern.quote makes regex characters plain. A null or empty terms array returns
     * without touching the view.
     */
    public static void highlightSearchTerms(String text, TextView textview, String terms[])
    {

        if (terms== null || terms.length == 0) return;
        
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        boolean ret = true;
        
        for(String term : terms)
        {
            boolean termFound  = false;
            
            Pattern pattern = Pattern.compile(Pattern.quote(term.toLowerCase(locale)));
            Matcher matcher = pattern.matcher(text.toLowerCase(locale));
            
            while(matcher.find())
            {
                int start = matcher.start();
                int end = matcher.end();
                
                // Apply color
                spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(textview.getContext(), R.color.search_highlight)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                  
                
                termFound = true;
            }
            
            // ret stays true only while every term so far has matched at least once; with text
            // "Hello World" and terms {"world","foo"}, "foo" fails and the plain text is shown.
            ret &= termFound;
        }
        
        // Only show the highlights when every term was found
        if (ret ==true)
        {
            textview.setText(spannable);
        }
        else
        {
            textview.setText(text);   
        }
    }
    
    /**
     * Only the first character decides the direction, so str must be non-empty; a leading Hebrew
     * letter gives RIGHT_TO_LEFT and a leading Arabic letter gives RIGHT_TO_LEFT_ARABIC.
     */
    public static boolean isRightToLeft(String str)
    {
        byte dir = Character.getDirectionality(str.charAt(0));
        return (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
    }
    
    /**
     * This function will take HTML formatted string, convert to the appropriate CharSequence object,
     * and then print to the view
     * @param textView
     * @param str
     * @param isLinkEnabled: true and the textView will enable a text click listener
     */
    public static void setHtmlText(TextView textView, String str, boolean isLinkEnabled) 
    {
        CharSequence charSeq = fromHtml(str);           
        
        if (isLinkEnabled)
        {                
            // The result is wrapped in a Spannable, with null treated as "", so the link movement
            // method always receives a spannable buffer.
            Spannable strBuilder = new SpannableStringBuilder(charSeq == null ? "" : charSeq);
            textView.setMovementMethod(new LinkTouchHandler());
            textView.setText(strBuilder);
        } 
        else 
        {
            textView.setText(charSeq);
        }
    }
    
    /**
     * Handles the custom tags produced by fromHtml() as well as text styles, headings and lists.
     */
    private  static class HtmlTagHandler implements Html.TagHandler
    {
        // List properties
        int listCounter = 1;
        /**
         * fromHtml creates a new handler for each call, so list state never carries over from one
         * string to the next.
         */
        boolean inOrderedList = false;
        
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) 
        {
            
            // Checking for empty output keeps the first paragraph or list item from starting with
            // a blank line.
            boolean emptyOutput = (output.length() == 0);
            
            switch(tag) {
                case "nnp":// custom, workaround p tag
                    if (!emptyOutput && opening) {
                        output.append("\n");
                    }
                    break;
                
                case "nli":// custom, workaround li tag
                    if (opening) {
                        if (!emptyOutput)
                            output.append("\n\t\t");
                      // For "<ol><li>a</li><li>b</li></ol>" this produces "\n\t\t1. a\n\t\t2. b";
                      // unordered items get a marker character and a space instead of a number.
                      if(inOrderedList)
                      {
                          output.append(listCounter++ + ". ");  
                      } else
                      {                        
                          output.append(String.valueOf(Character.toChars(0x2022))).append(" ");
                      }
                    }
                    break;
                    
               case "strong":// bold
                    setStyleSpan(tag, output, new StyleSpan(android.graphics.Typeface.BOLD));
                    break;
                    
                case "em":// italics
                    setStyleSpan(tag, output, new StyleSpan(android.graphics.Typeface.ITALIC));
                    break;

                case "u":// underline
                    setStyleSpan(tag, output, new UnderlineSpan());
                    break;
                
                case "ol":
                    // Opening the list turns numbering on, and closing it turns numbering off and
                    // resets the counter to 1 for the next list.
                    inOrderedList = opening;
                    if (!emptyOutput)
                        output.append("\n");
                    if (!opening)
                        listCounter = 1;
                    break;
                
                case "h1":
                    // Each heading gets a relative size, such as 1.5x for h2 or 0.67x for h6, and
                    // bold from the tag's recorded start to the current end of output.
                    setHeadingSpan(tag, output, new RelativeSizeSpan(1f),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
               
                case "h2":
                    setHeadingSpan(tag, output, new RelativeSizeSpan(1.5f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                
                case "h3":
                    setHeadingSpan(tag, output, new RelativeSizeSpan(1.17f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
               
                case "h4":
                    setHeadingSpan(tag, output, new RelativeSizeSpan(1f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                
                case "h5":
                    setHeadingSpan(tag, output, new RelativeSizeSpan(0.83f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
               
                case "h6":
                    setHeadingSpan(tag, output, new RelativeSizeSpan(0.67f), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case "nspan":
                    // On opening, a zero-length marker span holding the raw style is placed at the
                    // end; SPAN_INCLUSIVE_EXCLUSIVE lets it grow as the element's text is
                    // appended.
                    if (opening)
                    {
                        int start = output.length();
                        output.setSpan(new InlineStyle(readCustomStyle(xmlReader)), start, output.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }else{
                        // The closing tag pairs with the most recent marker, so a nested span
                        // closes its own inner marker first.
                        InlineStyle inlineStyle = findLastSpan(output, InlineStyle.class);
                        if (inlineStyle != null)
                        {
                            String currentStyle = inlineStyle.style;
                            int start = output.getSpanStart(inlineStyle);
                            int stop = output.length();
                            
                            if (currentStyle.contains("font-size"))
                            {
                                // The size is the text between the ':' after "font-size" and the next 'p', e.g.
                                // "font-size:14pt" gives 14, applied in dip. A malformed value
                                // throws and fromHtml returns null.
                                int sizeStart = currentStyle.indexOf(':', currentStyle.indexOf("font-size")) + 1;
                                // The value must end in a unit starting with 'p' (pt or px); the
                                // size is rounded to whole dip, so 13.6 becomes 14.
                                float fontSize = Float.valueOf(currentStyle.substring(sizeStart, currentStyle.indexOf('p', sizeStart)));
                                output.setSpan(new AbsoluteSizeSpan(Math.round(fontSize), true), start, stop, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }

                            if (currentStyle.contains("color"))
                            {
                                // The colour is the text between the last ':' and the next ';' (or
                                // the end), e.g. "color:#FF0000;" gives "#FF0000". A value
                                // Color.parseColor rejects makes fromHtml return null.
                                int semicolon = (currentStyle.indexOf(';', currentStyle.lastIndexOf(':')) > -1 ? currentStyle.indexOf(';', currentStyle.lastIndexOf(':')) : currentStyle.length());
                                // Because the last ':' is used, the colour has to be the last
                                // property: "font-size:14pt;color:#FF0000" works, while
                                // "color:#FF0000;font-size:14pt" would try to parse "14pt" as a
                                // colour.
                                int color = Color.parseColor(currentStyle.substring(currentStyle.lastIndexOf(':')+1, semicolon));

                                // "background-color" also contains "color", so this inner check is
                                // what separates background from foreground colour.
                                if (currentStyle.contains("background-color")){
                                    output.setSpan(new BackgroundColorSpan(color), start, stop, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                                else {
                                    output.setSpan(new ForegroundColorSpan(color), start, stop, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                }

                            }
                            // The marker is dropped once it has been turned into real spans, so
                            // later closing tags do not find it again.
                            output.removeSpan(inlineStyle);
                        }
                    }
                    break;
                   
            }            
        }

        private void setHeadingSpan(String tag, Editable output, RelativeSizeSpan sizeSpan, int flag)
        {
            output.setSpan(sizeSpan, output.getSpanStart(tag), output.getSpanEnd(tag), flag);
            output.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), output.getSpanStart(tag), output.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        
        /**
         * Spans whatever range is already recorded for the tag object in output, from its span
         * start to its span end.
         */
        private void setStyleSpan(String tag, Editable output, CharacterStyle cs)
        {
            int start = output.getSpanStart(tag);
            int stop = output.getSpanEnd(tag);
            output.setSpan(cs, start, stop, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        
        /**
         * Scans the returned array from its last entry and takes the first span whose flags are
         * exactly SPAN_INCLUSIVE_EXCLUSIVE; returns null when none exists.
         */
        private <T> T findLastSpan(Editable text, Class<T> kind) {
            // Walk backwards to find the most recent span still carrying the marker flags
            T[] objs = text.getSpans(0, text.length(), kind);
            if (objs.length == 0) {
                return null;
            }
            
            for(int i = objs.length; i > 0; i--) {
                if(text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_INCLUSIVE_EXCLUSIVE) {
                    return objs[i - 1];
                }
            }
            return null;
        }
        
        private  class InlineStyle {
            String style;

            InlineStyle(String style) {
                this.style = style;
            }
        }
        
        // Reads the "nstyle" attribute of the element being parsed through reflection on the parser
        private String readCustomStyle(@NonNull XMLReader reader)
        {
           
            // Any reflection failure falls through to "default", which matches neither "font-size"
            // nor "color", so the marker is simply removed on close.
            String styleVal = "default";
            try {
                Field elementField = reader.getClass().getDeclaredField("theNewElement");
                elementField.setAccessible(true);
                Object element = elementField.get(reader);

                Field attsField = element.getClass().getDeclaredField("theAtts");
                attsField.setAccessible(true);
                Object attribs = attsField.get(element);

                Field dataField = attribs.getClass().getDeclaredField("data");
                dataField.setAccessible(true);
                String[] data = (String[]) dataField.get(attribs);

                Field lengthField = attribs.getClass().getDeclaredField("length");
                lengthField.setAccessible(true);
                int len = lengthField.getInt(attribs);

                // Attributes are stored as five strings each, with the local name at offset 1 and
                // the value at offset 4; for the second attribute (i=1) the name is data[6] and
                // the value data[9].
                for(int i = 0; i < len; i++)
                    if("nstyle".equals(data[i * 5 + 1]))
                    {
                        styleVal = data[i * 5 + 1 + 3];
                        break;
                    }

            } catch(Exception e) {
              // skip it
            }
            return styleVal;
        }
        
    }


    /**
     * Fires a link click only for a short tap and selects the touched link on press.
     */
    private static class LinkTouchHandler extends LinkMovementMethod {
        /**
         * Time of the last press that landed on a link, in wall-clock milliseconds.
         */
        long lastDownTime;  
        
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            
            // Only press and release are handled here; moves and cancels go to the default link
            // behaviour.
            if(action != MotionEvent.ACTION_UP 
                    && action != MotionEvent.ACTION_DOWN) {
                return super.onTouchEvent(widget, buffer, event);
            }
            
            int x = (int)event.getX();
            int y = (int)event.getY();
            
            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll, so the offset matches the character under the finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            
            if(spans.length != 0) {
                if(action == MotionEvent.ACTION_UP) {
                    // A release counts as a click only within the long-press timeout of the press;
                    // if that timeout were 400 ms, a 300 ms tap fires and a 600 ms hold does not.
                    if(System.currentTimeMillis() - lastDownTime <= ViewConfiguration.getLongPressTimeout()) {
                        spans[0].onClick(widget);
                    }
                } else if(action == MotionEvent.ACTION_DOWN) {
                    lastDownTime = System.currentTimeMillis();
                    // The press selects the whole link range, highlighting it before the release.
                    Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
                }                
                // Touches on a link are consumed here, so super never sees them.
                return true;
            } else {
                // A touch away from any link clears the link selection before default handling.
                Selection.removeSelection(buffer);
            }
            
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
