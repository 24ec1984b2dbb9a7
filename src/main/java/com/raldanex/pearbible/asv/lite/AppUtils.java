/*
 * Static helpers for the reader screens. They parse chapter HTML, where each verse is a
 * "<div><span>chapter:verse</span> text</div>" block, to pick a verse, split verses, strip markup
 * or highlight search matches. They check and read tag-delimited config strings, then draw a verse
 * picture, save it to the share folder and send it with the text through a FileProvider URI and a
 * chooser. Other helpers build button state drawables, text colors and gradient backgrounds, and
 * adjust colors and bitmaps with ColorMatrix filters. They also find bible files in two folders to
 * order and pick bibles by device language. Many methods read static state from main (appContext,
 * textColor, isDarkBackground, visibleBooks) and AppPrefs.fontFace, so that state must be set
 * before they are called.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.TintedGradientDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;

/**
 * Every member is static, and declaring the class abstract stops it from being instantiated with
 * new.
 */
public abstract class AppUtils {

    /**
     * Value returned by pickVerse: the verse number actually chosen (resolved when a random verse
     * was asked for) and the verse text with its number removed.
     */
    static class VerseResult {
        int verse;
        String text;
    }

    /**
     * Returns null when every lookup fails, because each exception is swallowed. Callers such as
     * drawShareImage then pass that null to setTypeface, which selects the default typeface.
     */
    static Typeface loadTypeface(String fontName, boolean addSuffix){
        Typeface tf = null;
        try {
            // fontName is appended to the folder path as-is, so it must be a bare file name such
            // as one returned by listSystemFonts.
            File fontFile = new File("/system/fonts/" + fontName);
            if(fontFile.exists()){
                tf = Typeface.createFromFile(fontFile);
            } else {
                // if not exist try to get it from local font asset
                if(addSuffix) {
                    try {
                        tf = Typeface.createFromAsset(main.appContext.getAssets(), "fonts/" + fontName + "-FB.ttf");
                    } catch (Exception e) {
                        // fall back to regular font below
                    }
                }
                // Reached when addSuffix is false or when loading the bold "-FB" asset threw. The
                // regular "-F" asset is then the last candidate.
                if(tf == null) {
                    tf = Typeface.createFromAsset(main.appContext.getAssets(), "fonts/" + fontName + "-F.ttf");
                }
            }
        } catch(Exception e){
            // no typeface available
        }
        // When a file exists in /system/fonts it is used as-is, whatever addSuffix says. The
        // suffix only affects the asset fallback.
        return tf;
    }

    /**
     * Free space on the volume holding AppConstants.databasePath, as block size times available
     * blocks. For example, 4096-byte blocks with 250000 available give 1,024,000,000 bytes. StatFs
     * throws for a path it cannot stat, and the catch then leaves 0, so 0 means either a full
     * volume or an unreadable path.
     */
    public static long getCacheFreeBytes() {
        long res = 0;
        try{
            StatFs stat = new StatFs(AppConstants.databasePath);
            res = getBlockSize(stat) * getAvailableBlocks(stat);
        } catch(Exception e){
            // keep 0
        }
        return res;
    }

    /**
     * Same computation as getCacheFreeBytes, but for the volume holding AppConstants.userPrefix.
     * It also returns 0 when StatFs fails.
     */
    public static long getFilesFreeBytes() {
        long res = 0;
        try{
            StatFs stat = new StatFs(AppConstants.userPrefix);
            res = getBlockSize(stat) * getAvailableBlocks(stat);
        } catch(Exception e){
            // keep 0
        }
        return res;
    }

    /**
     *  block size of the file system
     * @param stat
     * @return
     */
    public static long getBlockSize(StatFs stat){
        // The long getters keep large volumes from overflowing int, and the two values are
        // multiplied as longs by the free-space methods.
        return stat.getBlockSizeLong();
    }

    /**
     *  available blocks of the file system
     * @param stat
     * @return
     */
    public static long getAvailableBlocks(StatFs stat){
        // Counts only blocks available to the app, which can be fewer than the raw free blocks
        // reported for the file system.
        return stat.getAvailableBlocksLong();
    }

    /**
     *  return chapter number taken from the first verse tag of chapter text
     * @param htmlText
     * @return
     */

    private static int parseChapterNumber(String htmlText){
        // Takes everything before the first ':' and removes the opening markup. For
        // "<div><span>3:1</span> In..." this leaves "3". With no ':' the substring call throws
        // StringIndexOutOfBoundsException, and any text left before the colon makes parseInt
        // throw.
        String tmp = htmlText;
        tmp = tmp.substring(0, tmp.indexOf(":"));
        tmp = tmp.replaceAll("<div><span>", "");
        // NumberFormatException propagates to pickVerse, which does not catch it.
        return Integer.parseInt(tmp);
    }

    /**
     *  return number of the last verse in chapter text
     * @param htmlText
     * @return
     */
    private static int parseVerseCount(String htmlText){
        // Works on the last verse div. The slice runs from the last "<div><span>" up to the last
        // "</span>", and the number after its ':' is returned. For a chapter ending in
        // "<div><span>3:36</span> He that...</div>" the slice is "<div><span>3:36" and the result
        // is 36. The last "</span>" must come after the last div start, or substring throws.
        String tmp = htmlText;
        int endPos = tmp.lastIndexOf("</span>");
        tmp = tmp.substring(tmp.lastIndexOf("<div><span>"), endPos);
        // The +1 skips the colon itself so only the verse digits remain.
        endPos = tmp.indexOf(":") + 1;
        tmp = tmp.substring(endPos, tmp.length());
        return Integer.parseInt(tmp);
    }
    /**
     * Shifts a color channel: below level 50 toward black, above 50 toward white.
     * Result is clamped to 0..255.
     */
    static int adjustChannel(int channel, int targetLevel) {
        // channel/50 is integer division done before the float cast, so the step size is a whole
        // number. Toward black, channel 200 with target 25 gives 200 - 4*25 = 100. Toward white,
        // channel 100 with target 80 gives 100 + (155/50 = 3)*30 = 190. A target of exactly 50
        // takes the else branch with a zero multiplier and leaves the channel unchanged.
        if (targetLevel < 50) {
            // fade toward black
            channel = Math.round(channel - (float) (channel / 50) * (50 - targetLevel));
        } else {
            // fade toward white
            channel = Math.round(channel + (float) ((255 - channel) / 50) * (targetLevel - 50));
        }
        // Targets outside 0..100 can overshoot. Channel 0 with target 120 gives 0 + 5*70 = 350,
        // which is clamped here to 255.
        if (channel > 255) {
            channel = 255;
        }
        if (channel < 0) {
            channel = 0;
        }
        return channel;
    }


    /**
     *  return list of fonts installed in system
     */
    static String[] listSystemFonts(){
        // The returned array starts with a header marker entry, "Header!" followed by a localized
        // label, and then lists file names in whatever order listFiles gives. If the folder is
        // missing or cannot be listed, the result is an empty array with no header.
        ArrayList<String> list = new ArrayList<String>();
        File fontDir = new File("/system/fonts");
        if(fontDir.exists()){
            File[] files = fontDir.listFiles();
            if(files != null){
                String tmpFile = new String("");
                // The "Header!" prefix marks this entry as a section label, not a font file, for
                // whatever list consumes the array.
                list.add(new String("Header!" +
                        main.appContext.getResources().getString(R.string.app_system_fonts)));
                for(int i = 0; i < files.length; i++){
                    tmpFile = files[i].getName();
                    list.add(new String(tmpFile));
                }
            }
        }
        // Converts to String[]. An empty list gives a zero-length array, never null.
        return list.toArray(new String[0]);
    }

    /**
     *  pick one verse from chapter text, a random one when verseID is -1
     */
    static VerseResult pickVerse(String text, int verseID, boolean isHighlighted, boolean getPlainText){
        // Steps: read the chapter number from the first verse tag, resolve the verse, cut the text
        // from that verse's div to the next "</div>", strip tags, remove the "chapter:verse"
        // label, and add the highlight marker if asked. Malformed HTML, a missing verse or a zero
        // verse count throws and is not caught here.
        VerseResult res = new VerseResult();
        res.text = new String("");
        String tmpText = text;
        // The chapter is always taken from the first verse tag in text, so text must hold a single
        // chapter.
        int chapter = parseChapterNumber(text);
        int verse = verseID;
        // if new verse required
        if(verse == -1){
            // nextInt(range) returns 0..range-1 and the increment below shifts that to 1..range.
            // For a 36-verse chapter this gives 1..36. A verse count of 0 makes nextInt throw
            // IllegalArgumentException.
            Random rnd = new Random();
            int range = parseVerseCount(tmpText);
            verse = rnd.nextInt(range);
            // do not allow 0 verse
            verse++;
        }
        // The verse number is stored before the text search, so it reflects a random pick even if
        // the lookup below then fails.
        res.verse = verse;
        // The first occurrence of "<div><span>chapter:verse" is used. This is a prefix match, so
        // "3:1" also matches "3:10". Verse 1 resolves correctly only while its div comes before
        // verse 10's, which holds when divs are in ascending order. A missing verse makes indexOf
        // return -1 and substring throw.
        tmpText = text.substring(text.indexOf("<div><span>" +
                Integer.toString(chapter) + ":" + Integer.toString(verse)), text.length());
        res.text = tmpText;

        // get only one verse
        tmpText = res.text;
        // Keeps only the selected verse by cutting at the first closing div after its start.
        tmpText = tmpText.substring(0, tmpText.indexOf("</div>"));
        res.text = tmpText;
        // strip tags, for plain text also bold and underline
        res.text = AppUtils.stripTags(res.text, getPlainText, getPlainText);
        // Removes every occurrence of the "chapter:verse" label, such as "3:16", from the verse
        // text. Digits and ':' have no special meaning in the pattern, so it acts as a literal
        // match.
        res.text = res.text.replaceAll("" + Integer.toString(chapter) + ":" +
                Integer.toString(verse), "");
        // for marked verse keep its number
        if(isHighlighted) {
            // The marker and the "chapter:verse" label are appended after the text, for example
            // "...world.!!!start!!!3:16", so a reader of highlighted verses can split on
            // "!!!start!!!" to recover the reference.
            res.text += "!!!start!!!" +
                    Integer.toString(chapter) +
                    ":" + Integer.toString(verse);
        }
        return res;
    }

    /**
     * Split input text wrapped in <div></div> tag pairs
     * @param inputText
     * @return
     */
    public static String[] splitDivs(String inputText){
        // Returns null both for null input and when no complete div pair is found, not an empty
        // array, so callers must check for null. Each element is one verse's text without its
        // leading number span.
        ArrayList<String> tmpData = new ArrayList<String>();
        String tmpText = inputText;

        // Without this check the first replaceAll below would throw NullPointerException.
        if(tmpText == null)
            return null;

        // get only book text
        tmpText = tmpText.replaceAll("<hr>", "");
        // Each removal is an exact, case-sensitive literal. Other markup, such as lowercase "<i>"
        // or other "<b ...>" forms, passes through into the verse text.
        tmpText = tmpText.replaceAll("<b class=n>", "");
        tmpText = tmpText.replaceAll("</b>", "");
        tmpText = tmpText.replaceAll("<J>", "");
        tmpText = tmpText.replaceAll("</J>", "");
        tmpText = tmpText.replaceAll("\n", "");
        tmpText = tmpText.replaceAll("&quot;", "\"");
        tmpText = tmpText.replaceAll("<FONT>", "");
        tmpText = tmpText.replaceAll("</FONT>", "");
        tmpText = tmpText.replaceAll("<BR>", "");
        tmpText = tmpText.replaceAll("<I>", "");
        tmpText = tmpText.replaceAll("</I>", "");

        String oneDiv = new String("");
        int startPos;
        int stopPos;
        int cPos;
        // stopPos is assigned only when a "<div>" was found, because && short-circuits. The loop
        // ends when either tag is missing, so a trailing unmatched div is dropped.
        while((startPos = tmpText.indexOf("<div>")) != -1 && (stopPos = tmpText.indexOf("</div>")) != -1){
            oneDiv = tmpText.substring(startPos, stopPos + new String("</div>").length());
            // Cuts everything up to and including the first "</span>", which removes the verse
            // number span. For "<div><span>1:1</span> In the beginning</div>" the step leaves " In
            // the beginning</div>". Divs without a span keep their whole content.
            cPos = oneDiv.indexOf("</span>");
            if(cPos != -1){
                cPos = cPos + new String("</span>").length();
                oneDiv = oneDiv.substring(cPos, oneDiv.length());
            }
            // Removes the div tags left over from the slice and trims one leading space. In the
            // example the result is "In the beginning". Only a single space is removed, so extra
            // spaces remain.
            oneDiv = oneDiv.replaceAll("<div>", "");
            oneDiv = oneDiv.replaceAll("</div>", "");
            if(oneDiv.startsWith(" ")){
                oneDiv = oneDiv.substring(1, oneDiv.length());
            }

            tmpData.add(oneDiv);
            // Drops the consumed block from the front of the remaining text, so each pass handles
            // the next div and the loop ends.
            tmpText = tmpText.substring(stopPos + new String("</div>").length(), tmpText.length());
        }
        String[] aux = null;
        // at least one found
        if(tmpData.size() > 0){
            // Copies into an exact-size array. Reached only when at least one div was collected,
            // so the result is either null or non-empty.
            aux = new String[tmpData.size()];
            for(int i = 0; i < tmpData.size(); i++){
                aux[i] = tmpData.get(i);
            }
        }
        // The array index equals the div's position in the chapter, which findDivIndex relies on.
        return aux;
    }

    /**
     * Check if config string is missing or lacks any necessary element
     * @param configString
     * @return
     */
    public static boolean isConfigInvalid(String configString){
        // Returns true as soon as any required part is absent, and false only when every section
        // and every cross block has all its tags. Only presence and order of tags are checked,
        // never their values, so "<check_every></check_every>" with an empty value passes.
        if(configString == null)
            return true;
        if(configString.length() == 0)
            return true;

        // hasTagPair guarantees the first "<main>" comes before the first "</main>", which keeps
        // the substring below in range.
        if(!hasTagPair(configString, "<main>", "</main>"))
            return true;
        // Checks inside main look only at the text between the first "<main>" and the first
        // "</main>". A tag placed outside that span does not count, even if it appears elsewhere
        // in the config.
        String mainString = configString.substring(
                configString.indexOf("<main>") + new String("<main>").length(),
                configString.indexOf("</main>"));

        // Each check rejects when the tag is absent or when its first closing tag precedes its
        // first opening tag within the main section.
        if(!hasTagPair(mainString, "<check_every>", "</check_every>"))
            return true;
        if(!hasTagPair(mainString, "<current_version>", "</current_version>"))
            return true;
        if(!hasTagPair(mainString, "<show_update_alert_every>",
                "</show_update_alert_every>"))
            return true;
        if(!hasTagPair(mainString, "<show_update_alert_after_days>",
                "</show_update_alert_after_days>"))
            return true;
        if(!hasTagPair(mainString, "<show_buy_alert_every>",
                "</show_buy_alert_every>"))
            return true;
        if(!hasTagPair(mainString, "<show_buy_alert_after_days>",
                "</show_buy_alert_after_days>"))
            return true;
        if(!hasTagPair(mainString, "<show_cross_alert_after_days>",
                "</show_cross_alert_after_days>"))
            return true;
        if(!hasTagPair(mainString, "<show_cross_alert_if_not_pressed_every>",
                "</show_cross_alert_if_not_pressed_every>"))
            return true;
        if(!hasTagPair(mainString, "<show_cross_alert_if_pressed_every>",
                "</show_cross_alert_if_pressed_every>"))
            return true;
        if(!hasTagPair(mainString, "<alternative_link_content>",
                "</alternative_link_content>"))
            return true;
        if(!hasTagPair(mainString, "<alternative_link_images>",
                "</alternative_link_images>"))
            return true;
        // check price
        if(!hasTagPair(configString, "<price>", "</price>"))
            return true;
        // Same pattern as main: the price tags are searched only between the first "<price>" and
        // the first "</price>".
        String tmpString = configString.substring(
                configString.indexOf("<price>") + new String("<price>").length(),
                configString.indexOf("</price>"));

        // All three price fields are required. Their content may be empty.
        if(!hasTagPair(tmpString, "<price_full>", "</price_full>"))
            return true;
        if(!hasTagPair(tmpString, "<price_year>", "</price_year>"))
            return true;
        if(!hasTagPair(tmpString, "<price_month>", "</price_month>"))
            return true;

        // check sale
          if(!hasTagPair(configString, "<sale>", "</sale>"))
            return true;
        // tmpString is reused for the sale section. It now holds the text between the first
        // "<sale>" and the first "</sale>".
        tmpString = configString.substring(
                configString.indexOf("<sale>") + new String("<sale>").length(),
                configString.indexOf("</sale>"));

       // All eight sale fields must be present for the config to be accepted.
       if(!hasTagPair(tmpString, "<sale_disabled>", "</sale_disabled>"))
            return true;
       if(!hasTagPair(tmpString, "<sale_id>", "</sale_id>"))
            return true;
       if(!hasTagPair(tmpString, "<sale_notify>", "</sale_notify>"))
            return true;
       if(!hasTagPair(tmpString, "<sale_full>", "</sale_full>"))
            return true;
       if(!hasTagPair(tmpString, "<sale_year>", "</sale_year>"))
            return true;
       if(!hasTagPair(tmpString, "<sale_month>", "</sale_month>"))
            return true;
        if(!hasTagPair(tmpString, "<sale_start>", "</sale_start>"))
            return true;
       if(!hasTagPair(tmpString, "<sale_end>", "</sale_end>"))
            return true;

        // check alert
        if(!hasTagPair(configString, "<alert>", "</alert>"))
            return true;
        // Alert fields, including every per-language caption and text, are checked within the
        // first alert block.
        tmpString = configString.substring(
                configString.indexOf("<alert>") + new String("<alert>").length(),
                configString.indexOf("</alert>"));

        // Any missing alert field rejects the whole config, even when alert_disabled is set.
        if(!hasTagPair(tmpString, "<alert_disabled>", "</alert_disabled>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_id>", "</alert_id>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_caption>", "</alert_caption>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_caption-pt>", "</alert_caption-pt>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_caption-es>", "</alert_caption-es>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_caption-fr", "</alert_caption-fr>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_caption-ru>", "</alert_caption-ru>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_text>", "</alert_text>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_text-pt>", "</alert_text-pt>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_text-es>", "</alert_text-es>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_text-fr>", "</alert_text-fr>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_text-ru>", "</alert_text-ru>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_link>", "</alert_link>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_image_link>", "</alert_image_link>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_start>", "</alert_start>"))
            return true;
        if(!hasTagPair(tmpString, "<alert_end>", "</alert_end>"))
            return true;

        // check cross product
        tmpString = configString; // init with complete string
        // try to go thru all entries started with '<cross>'
        while(tmpString.indexOf("<cross>") != -1) {
            // no closing tag for opening one
            if(tmpString.indexOf("</cross>") == -1)
                return true;
            // closing tag before opening one
            if(!hasTagPair(tmpString, "<cross>", "</cross>"))
                return true;
            // get current string item
            String tmpItem = tmpString.substring(
                    tmpString.indexOf("<cross>") + new String("<cross>").length(),
                    tmpString.indexOf("</cross>") + new String("</cross>").length());
            // check it
            if(!hasTagPair(tmpItem, "<id>", "</id>"))
                return true;
            // These checks run on each "<cross>" block in turn. tmpItem spans from just after the
            // opening tag through the closing tag, and after the checks the remaining text is
            // advanced past that "</cross>", so every block must carry all fifteen fields. An
            // opening tag with no closing tag after it rejects the config.
            if(!hasTagPair(tmpItem, "<app>", "</app>"))
                return true;
            if(!hasTagPair(tmpItem, "<app-pt>", "</app-pt>"))
                return true;
            if(!hasTagPair(tmpItem, "<app-es>", "</app-es>"))
                return true;
            if(!hasTagPair(tmpItem, "<app-fr>", "</app-fr>"))
                return true;
            if(!hasTagPair(tmpItem, "<description>", "</description>"))
                return true;
            if(!hasTagPair(tmpItem, "<description-pt>", "</description-pt>"))
                return true;
            if(!hasTagPair(tmpItem, "<description-es>", "</description-es>"))
                return true;
            if(!hasTagPair(tmpItem, "<description-fr>", "</description-fr>"))
                return true;
            if(!hasTagPair(tmpItem, "<description-ru>", "</description-ru>"))
                return true;
            if(!hasTagPair(tmpItem, "<link>", "</link>"))
                return true;
            if(!hasTagPair(tmpItem, "<icon>", "</icon>"))
                return true;
            if(!hasTagPair(tmpItem, "<screen1>", "</screen1>"))
                return true;
            if(!hasTagPair(tmpItem, "<screen2>", "</screen2>"))
                return true;
            if(!hasTagPair(tmpItem, "<screen3>", "</screen3>"))
                return true;
            // advance pointer
            tmpString = tmpString.substring(
                    tmpString.indexOf("</cross>") + new String("</cross>").length(),
                    tmpString.length());
        }
        // Reached only when every check has passed. A config with no cross blocks at all is still
        // valid, because the loop body never runs.
        return false;
    }

    /**
     * Check if both opening and closing tag present in string, no matter
     * how many of each type. First closing tag should not precede first opening one.
     * Can be empty
     * @param key
     * @return
     */
    static boolean hasTagPair(String key, String open, String close) {
        // Null inputs count as "no pair" rather than throwing, so isConfigInvalid treats them as
        // invalid.
        if(key == null)
            return false;
        if(open == null || close == null)
            return false;
        // Only the first occurrence of each tag is compared. For "<a></a>" the result is true, for
        // "</a><a>" it is false because the close comes first, and for "<a>x" it is false because
        // the close is missing.
        int openPos = key.indexOf(open);
        int closePos = key.indexOf(close);
        if(openPos == -1 || closePos == -1)
            return false;
        // Equal positions cannot both match distinct non-empty tags, so only strict "close before
        // open" is rejected.
        if(openPos > closePos)
            return false;
        return true;
    }

    /**
     * Highlight all case-insensitive matches of a string in input text.
     * Matches are wrapped in <b><u><big> tags.
     */
    public static String highlightMatches(String inputText, String query){
        // find all searched words in text
        String output = inputText;
        // First collects the start index of every case-insensitive match, then wraps them. Matches
        // do not overlap: after a hit the search resumes past its end. In "Love love" with query
        // "love" the positions are 0 and 5.
        int pos = 0;
        int startPos = 0;
        int stopPos = 0;
        ArrayList<Integer> positions = new ArrayList<Integer>();
        // collect start position of all occurence
        while(pos < inputText.length()){
            // takes only part we have not processed
            startPos = pos;
            // startPos is recomputed from the remaining length, which makes it equal to pos.
            // Indexes found in part are relative to it.
            String part = inputText.substring(startPos);
            startPos = inputText.length() - part.length();
            // Both sides are lowercased for a case-insensitive search. The match is then converted
            // back to an absolute index by adding startPos.
            stopPos = part.toLowerCase().indexOf(query.toLowerCase());
            // no more
            if(stopPos == -1)
                break;
            // add absolute stop pos to array
            stopPos = stopPos + startPos;
            // Always true for a found match, so every hit position is recorded.
            if(stopPos < inputText.length()){
                positions.add(new Integer(stopPos));
            }
            // assign new start pos
            pos = stopPos + query.length();
        }
        // Any exception while splicing is caught, and the input text is returned unhighlighted.
        try {
            String marked = output;
            // reversed order
            for (int i = positions.size() - 1; i >= 0; i--) {
                // Positions are processed from last to first, so inserting tags never shifts a
                // position that is still to be handled. The matched slice comes from inputText, so
                // its original case is kept. "Love love" with query "LOVE" becomes
                // "<b><u><big>Love</big></u></b> <b><u><big>love</big></u></b>".
                marked = marked.substring(0, positions.get(i).intValue()) +
                        "<b><u><big>" +
                        inputText.substring(positions.get(i).intValue(),
                                positions.get(i).intValue() + query.length()) +
                        "</big></u></b>" +
                        marked.substring(positions.get(i).intValue() + query.length());
            }
            output = marked;
        } catch(Exception ex){
            // keep original text
        }
        // With no matches, positions stays empty and the input comes back unchanged.
        return output;
    }

    /**
     *  dim color
     * @param srcColor
     * @param value
     * @return
     */
    static int dimColor(int srcColor , int value){
        // Only RGB is read. Color.rgb below makes the result fully opaque, so any alpha in
        // srcColor is lost.
        int red = Color.red(srcColor);
        int green = Color.green(srcColor);
        int blue = Color.blue(srcColor);

        // The same level is applied to all three channels through adjustChannel. Below 50 darkens,
        // above 50 lightens, and 50 leaves the color as it is.
        red = adjustChannel(red, value);
        green = adjustChannel(green, value);
        blue = adjustChannel(blue, value);

        // Example: with value 25, (200,100,50) becomes (200-4*25, 100-2*25, 50-1*25) =
        // (100,50,25).
        return Color.rgb(red, green, blue);
    }

    /**
     *  return readable text color for given background
     * @param originBGColor
     * @return
     */
    static int contrastTextColor(int originBGColor){
        // A background equal to the transparent resource color shows whatever lies behind it, so
        // the app-wide text color is used instead of a contrast pick.
        if(originBGColor == main.appContext.getResources().getColor(R.color.transparent)){
            return main.textColor;
        }
        int textColor;
        int currentBGColor = originBGColor;
        // Plain mean of R, G and B, ignoring alpha and perceived brightness. (200,100,60) averages
        // 120, so it gets light text. (200,200,100) averages 166, so it gets black text.
        int average = (Color.red(currentBGColor) + Color.green(currentBGColor) +
                Color.blue(currentBGColor))/3;
        // The 140 threshold is the same one isLightColor uses, so a color counted as light there
        // gets black text here.
        if(average < 140){
            textColor = main.appContext.getResources().getColor(R.color.light_text_color);
        } else {
            textColor = main.appContext.getResources().getColor(R.color.black_color);
        }
        return textColor;
    }

    /**
     *  share verse linked with image via social networks
     * @param context
     * @param currentBook
     * @param chapter
     * @param verse
     * @param text
     */
    public static void shareVerse(Context context, String currentBook,
                                  String chapter, String verse, String text){
        // The shared text is the verse, then "book, chapter:verse", then a localized line followed
        // by a fixed link.
        String shareBody = text + "\n" + currentBook + ", " + chapter + ":" +
                verse + "\n\n" + context.getResources().getString(R.string.app_message_obtaied) + ": https://exampleapps.example/get";
        // The text goes to the clipboard first, so it is available for pasting even when the
        // chosen app ignores EXTRA_TEXT.
        copyToClipboard(context, shareBody);
        // create image with verse text
        String image = AppUtils.saveShareImage(context, currentBook,
                chapter, verse, text);
        // saveShareImage returns only a file name, so the file is rebuilt from the same share
        // folder. The name is returned even when writing failed, so this file may be missing or
        // incomplete.
        File fPath = new File(AppConstants.shareImagePath);
        File originalImageFile = new File(fPath, image);
        // A single ACTION_SEND carries both the image stream and the text.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // the attachment
        Uri uri = FileProvider.getUriForFile(context,
                "com.raldanex.pearbible.asv.lite.provider", originalImageFile);
        // Grants the receiving app temporary read access to the content URI. getUriForFile throws
        // IllegalArgumentException if the file lies outside the paths configured for that provider
        // authority.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // the text
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Needed when context is not an Activity, because starting an activity from a non-Activity
        // context requires a new task.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sets the MIME type the chooser uses to offer target apps for this image-plus-text share.
        sendIntent.setType("image/text");
        // The chooser title is a localized string. Intent.createChooser wraps sendIntent so the
        // user picks a target app every time.
        context.startActivity(Intent.createChooser(sendIntent,
                context.getResources().getString(R.string.app_item_share)));
    }

    /**
     * Get value of boolean field from XML string
     * @param inputText
     * @param xmlTagName
     * @return
     */
    public static boolean getBooleanTag(String inputText, String xmlTagName){
        // Boolean.valueOf is true only for "true" in any letter case. A missing tag gives "" and a
        // result of false, never an exception.
        Boolean res = Boolean.valueOf(extractTag(inputText, xmlTagName));
        return res.booleanValue();
    }

    /**
     * Get value of integer field from XML string
     * @param inputText
     * @param xmlTagName
     * @return
     */
    public static int getIntTag(String inputText, String xmlTagName){
        // Unlike the boolean reader, a missing tag gives "", and Integer.valueOf("") throws
        // NumberFormatException. Surrounding spaces inside the tag also throw.
        Integer res = Integer.valueOf(extractTag(inputText, xmlTagName));
        return res.intValue();
    }

    /**
     * Get value of float field from XML string
     * @param inputText
     * @param xmlTagName
     * @return
     */
    public static float getFloatTag(String inputText, String xmlTagName){
        // Float.valueOf ignores surrounding whitespace but still throws NumberFormatException on
        // "" from a missing tag.
        Float res = Float.valueOf(extractTag(inputText, xmlTagName));
        return res.floatValue();
    }

    /**
     * Get value of string field from XML string
     * @param inputText
     * @param xmlTagName
     * @return
     */
    public static String getStringTag(String inputText, String xmlTagName){
        // A missing tag, null input or null name all yield "", so the caller cannot tell "absent"
        // apart from "present but empty".
        return extractTag(inputText, xmlTagName);
    }

    public static void copyToClipboard(Context context, String text) {
        // getSystemService returns the system clipboard, and the clip set below replaces whatever
        // the user had copied.
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip =
                ClipData.newPlainText("simple text",text);
        // The label "simple text" is the clip's description shown to the user, not part of the
        // copied content.
        clipboard.setPrimaryClip(clip);
    }

    /**
     *  make rounded corners for image
     * @param bitmap
     * @param pixels
     * @return
     */
    public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
        // Builds a new bitmap and leaves the source untouched. pixels is the corner radius in
        // pixels for both axes.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // ARGB_8888 is used so the corner areas can stay fully transparent.
        Bitmap resBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resBitmap);

        final Paint paint = new Paint();
        // Antialiasing smooths the curved edge of the mask.
        paint.setAntiAlias(true);

        paint.setColor(Color.parseColor("#000000"));

        // Covers the whole bitmap, so the rounded rectangle and the copied image line up pixel for
        // pixel.
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        // draw rectangle with rounded corners
        canvas.drawRoundRect(rectF ,pixels ,pixels, paint);
        // SRC_IN keeps source pixels only where the destination is already painted, so the image
        // appears inside the black rounded shape and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The paint's color only forms the mask and does not tint the image.
        return resBitmap;
    }

    public static String saveShareImage(Context context, String bookTitle,
                                      String chapter, String verseNumber, String text){
        // The name comes from the current time in milliseconds, giving a new file each share. The
        // image is drawn before any folder cleanup, so a drawing failure leaves img null and
        // compress throws inside the catch below.
        String fname = "v" + Long.toString(System.currentTimeMillis()) + ".png";
        Bitmap img = drawShareImage(context, R.drawable.bk_verse, text,
                bookTitle + " > " + chapter + " : " +
                        verseNumber);
        // remove all files in folder before save new one
        File tmpFolder = new File(AppConstants.shareImagePath);
        // clean directory first from another (old) files
        if(tmpFolder.exists()) {
            // Every existing file in the share folder is deleted first, so at most the newest
            // share image stays on disk.
            File[] files = tmpFolder.listFiles();
            if(files != null)
                for(int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
        } else {
            // mkdir creates only the last folder, so a missing parent leaves the folder absent and
            // the write below fails inside its catch.
            tmpFolder.mkdir();
        }

        // Create a new image file
        File imageFile = new File(AppConstants.shareImagePath, fname);
        // Creating the file first is optional, because FileOutputStream creates it anyway. A
        // failure here is ignored.
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                // stream below reports failure
            }
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 85 has no effect on the output.
            img.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name is returned whether or not the image was written.
        return fname;
    }

    /**
     *  apply font to text view
     * @param itemView - text view for applining
     * @param selectedFontName - file name of font
     */
    static void applyFont(TextView itemView, String selectedFontName, boolean bold){
        try {
            // The lookup order matches loadTypeface: the exact file in /system/fonts, else the
            // asset "fonts/<name>-FB.ttf" when bold, else "fonts/<name>-F.ttf". Any failure
            // keeps the current typeface.
            File fontFile = new File("/system/fonts/" + selectedFontName);
            // As in loadTypeface, a file in /system/fonts is applied as-is, and bold only changes
            // which asset is tried.
            if(fontFile.exists()){
                itemView.setTypeface(Typeface.createFromFile(fontFile));
            } else {
                Typeface tf2 = null;
                // The bold "-FB" asset is tried first, and its failure is swallowed so the regular
                // asset can still be tried.
                if(bold) {
                    try {
                        tf2 = Typeface.createFromAsset(main.appContext.getAssets(),
                                "fonts/" + selectedFontName + "-FB.ttf");
                    } catch (Exception e) {
                        // fall back to regular font below
                    }
                }
                if(tf2 == null) {
                     tf2 = Typeface.createFromAsset(main.appContext.getAssets(),
                            "fonts/" + selectedFontName + "-F.ttf");
                }
                // The typeface is changed only when an asset loaded. An exception from the regular
                // asset goes to the outer catch, which keeps the view's current typeface.
                if(tf2 != null) {
                    itemView.setTypeface(tf2);
                }
            }
        } catch(Exception ex){
            // keep current typeface
        }
    }

    /**
     *  create sorted copy of bible list: first downloaded bibles in device language,
     *  then other downloaded bibles, then non-downloaded bibles in device language,
     *  then the rest. Order inside each group is not changed.
     * @return
     */
    static main.BibleItem[] sortByLanguage(main.BibleItem[] input){
        // The placed flag on the caller's items is reset and then set again, so this method writes
        // to input items even though it returns a new array. Because each item is placed at most
        // once and the last pass takes all that remain, every item appears exactly once. Example
        // with device language "es" and items [A ES downloaded, B EN, C EN downloaded, D ES]: the
        // result is [A, C, D, B].
        if(input == null)
            return null;

        // The default locale gives a lowercase code such as "en", which becomes "EN". Language
        // fields must therefore be uppercase to match.
        String langCode = Locale.getDefault().getLanguage().toUpperCase();
        // reset all true values
        for(int i = 0; i < input.length; i++)
            input[i].placed = false;
        // An empty input returns null rather than an empty array, because result is created only
        // for length > 0.
        main.BibleItem[] result = null;
        if(input.length > 0)
            result = new main.BibleItem[input.length];
        // count is the next free slot. The four passes fill it in priority order.
        int count = 0;
        for(int i = 0; i < input.length; i++){
            // first downloaded bible (non-empty) with selected language
            if(input[i].language.matches(langCode) &&
                    findFileLocation(AppConstants.userPrefix, AppConstants.databasePath,
                            input[i].fileName) > 0){
                input[i].placed = true;
                result[count] = input[i];
                count++;
            }
        }
        // then other downloaded bibles
        for(int i = 0; i < input.length; i++){
            // findFileLocation is called again for items not placed in pass one, so each such item
            // costs up to two file-existence checks.
            if(!input[i].placed && findFileLocation(AppConstants.userPrefix,
                    AppConstants.databasePath, input[i].fileName) > 0){
                input[i].placed = true;
                result[count] = input[i];
                count++;
            }
        }
        // then non-downloaded bible with selected language
        for(int i = 0; i < input.length; i++){
            // String.matches treats langCode as a regular expression. For plain letter codes such
            // as "EN" that is the same as whole-string equality.
            if(!input[i].placed && input[i].language.matches(langCode)){
                input[i].placed = true;
                result[count] = input[i];
                count++;
            }
        }
        // last other bible books
        for(int i = 0; i < input.length; i++){
            // Catches everything still unplaced, so count ends equal to input.length.
            if(!input[i].placed){
                input[i].placed = true;
                result[count] = input[i];
                count++;
            }
        }
        // Within each group the original array order is kept, because each pass scans from index 0
        // upward.
        return result;
    }

    /**
     *  convert sp to px
     * @param sp
     * @return
     */
    public static int spToPx(int sp){
        // Uses system display metrics, not a per-context value, and the cast truncates. 14sp at
        // scaledDensity 2.625 gives 36.75, which becomes 36 px.
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
    }

    /**
     *  helper method used to strip some tags from main.java text
     * @param inputText
     * @param stripBold
     * @param stripUnderline
     * @return
     */
    public static String stripTags(String inputText, Boolean stripBold, Boolean stripUnderline){
        // replaceAll treats each pattern as a regex, but these tags contain no special characters,
        // so each acts as a literal removal. Null inputText or null Boolean arguments throw
        // NullPointerException.
        String tmp = inputText;
        // remove super, some div and span tags
        tmp = tmp.replaceAll("<sup>", "");
        tmp = tmp.replaceAll("</sup>", "");
        tmp = tmp.replaceAll("<div>", "");
        tmp = tmp.replaceAll("</div>", "");
        tmp = tmp.replaceAll("<span>", "");
        tmp = tmp.replaceAll("</span>", "");
        // "<b class=n>" is turned into plain "<b>" first, so the bold strip below removes both
        // forms. When bold is kept, the class attribute is still dropped.
        tmp = tmp.replaceAll("<b class=n>", "<b>");
        // strip bold tags, if nesesary (for sharing)
        if(stripBold){
            // Removes only the exact "<b>" and "</b>" forms. Tags with other attributes or
            // uppercase letters stay.
            tmp = tmp.replaceAll("<b>", "");
            tmp = tmp.replaceAll("</b>", "");
        }
        if(stripUnderline){
            tmp = tmp.replaceAll("<u>", "");
            tmp = tmp.replaceAll("</u>", "");
        }
        return tmp;
    }

    /**
     * Check if color is light or dark and return match result
     * @param context
     * @param color
     * @return
     */
    static boolean isLightColor(Context context, int color){
        // Transparent counts as light without looking at its channels, whereas contrastTextColor
        // returns main.textColor for it.
        if(color == context.getResources().getColor(R.color.transparent)){
            // 'transparent' treated as light
            return true;
        }
        // (200,200,100) averages 166, so it is light. (50,60,70) averages 60, so it is dark. Alpha
        // is ignored.
        int average = (Color.red(color) + Color.green(color) + Color.blue(color))/3;
        return average >= 140;
    }

    /**
     * extract string placed inside XML tag
     * @param input
     * @param tag
     * @return
     */
    private static String extractTag(String input, String tag){
        // Returns "" for null input, a null tag or a tag pair that is not present. Only the first
        // opening and first closing occurrence are used. For "<a>1</a><a>2</a>" and tag "a" the
        // result is "1".
        String res = new String("");
        int openIdx;
        int closeIdx;
        if(input == null)
            return res;
        if(tag == null)
            return res;
        // Tags are built with no attributes or spaces, so "<tag attr=x>" in the input is not
        // matched.
        String openTag = new String("<" + tag + ">");
        String closeTag = new String("</" + tag + ">");
        // Both tags must exist. Otherwise res stays "", which the numeric readers then fail to
        // parse.
        if(input.contains(openTag) && input.contains(closeTag)){
            openIdx = input.indexOf(openTag);
            closeIdx = input.indexOf(closeTag);
            // If the first closing tag precedes the first opening tag, the end index is before the
            // start and substring throws StringIndexOutOfBoundsException.
            res = input.substring(openIdx + openTag.length(), closeIdx);
        }
        return res;
    }

    /** notifications methods **************/
    public static void createNotificationChannel(){

            /* Create the NotificationChannel, but only on API 26+ becuase
             * the NotificationChannel class is new and not in then
             * support library
             */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 on, so older versions skip this and post
            // notifications without a channel. Calling it again with the same id does not create a
            // duplicate, and the importance set the first time is kept by the system.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(
                    AppConstants.saleReminderIdKey,
                    "Sale Reminder", importance);
            channel.setDescription("Sale reminder notification chaannel");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager =
                    main.appContext.getSystemService(NotificationManager.class);
            // main.appContext must be set before this call, or getSystemService is invoked on
            // null.
            notificationManager.createNotificationChannel(channel);
        }
    }

    /** Button style methods **********/
    public static StateListDrawable createDrawableButton(int cornerRadiusDp, int strokeSizeDp,
                                   int defColor, int selectedColor,
                                   boolean shelected, boolean fullSet) {
        // Used only to compare against defColor. When the default color equals the transparent
        // resource, the outline strokes are skipped or drawn in that transparent color.
        int backButtonFillColor = main.appContext.getResources().getColor(R.color.transparent);

        int backButtonCornerRadius = dpToPx(cornerRadiusDp);
        int backButtonStrokeSize = dpToPx(strokeSizeDp);

        // 1 is a raw pixel width, not converted from dp like the other sizes.
        int backButtonPreSelStrokeSize = 1;
        int backButtonPreSelStrokeDash = dpToPx(7);
        int backButtonPreSelStrokeSpace = dpToPx(3);


        // Builds three layers: pressed, selected (red dashed outline, 7dp dashes with 3dp gaps)
        // and default. The default layer is a TintedGradientDrawable; the others are plain
        // GradientDrawable.
        StateListDrawable states = new StateListDrawable();
        final TintedGradientDrawable transparent = new TintedGradientDrawable();
        final GradientDrawable selected = new GradientDrawable();
        final GradientDrawable pressed = new GradientDrawable();
        // set corners
        transparent.setCornerRadius(backButtonCornerRadius);
        transparent.setColor(defColor);
        // A thin outline 60% as bright as the fill is added when a stroke size was requested and
        // the fill is not transparent. (200,100,50) gets a (120,60,30) outline.
        if (backButtonStrokeSize != 0 && defColor != backButtonFillColor) {
            transparent.setStroke(1, scaleColor(defColor, 0.6f));
        }
        // The selected layer always uses selectedColor and the red dashed stroke, whatever the
        // other flags are.
        selected.setColor(selectedColor);
        selected.setCornerRadius(backButtonCornerRadius);
        selected.setStroke(backButtonStrokeSize,
                main.appContext.getResources().getColor(R.color.red_color), backButtonPreSelStrokeDash, backButtonPreSelStrokeSpace);
        pressed.setCornerRadius(backButtonCornerRadius);
        // When shelected is true, the pressed look uses fixed resource colors and ignores
        // defColor.
        if(shelected){
            pressed.setColor(main.appContext.getResources().getColor(R.color.ab_btn_back_color));
            pressed.setStroke(backButtonStrokeSize,
                    main.appContext.getResources().getColor(R.color.ab_btn_back_color_darker));
        } else {
            if (defColor != backButtonFillColor) {
                pressed.setColor(defColor);
                pressed.setStroke(backButtonPreSelStrokeSize, scaleColor(defColor, 0.6f));
            } else {
                pressed.setColor(backButtonFillColor);
                pressed.setStroke(backButtonStrokeSize, backButtonFillColor);
            }
        }
        // StateListDrawable uses the first state set that matches, so pressed wins over selected.
        // The empty set is added last as the fallback for every other state.
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[] { android.R.attr.state_selected }, selected);
        states.addState(new int[] { }, transparent);
        return states;
    }

    /** Button style methods **********/
    public static StateListDrawable createDrawableButton2(int cornerRadiusDp, int strokeSizeDp,
                                                         int defColor, int selectedColor,
                                                         boolean shelected, boolean fullSet) {
        // Same layers as createDrawableButton except the pressed look when shelected is true,
        // which depends on main.isDarkBackground.
        int backButtonFillColor = main.appContext.getResources().getColor(R.color.transparent);

        int backButtonCornerRadius = dpToPx(cornerRadiusDp);
        int backButtonStrokeSize = dpToPx(strokeSizeDp);

        int backButtonPreSelStrokeSize = 1;
        int backButtonPreSelStrokeDash = dpToPx(7);
        int backButtonPreSelStrokeSpace = dpToPx(3);


        StateListDrawable states = new StateListDrawable();
        final TintedGradientDrawable transparent = new TintedGradientDrawable();
        final GradientDrawable selected = new GradientDrawable();
        final GradientDrawable pressed = new GradientDrawable();
        // set corners
        transparent.setCornerRadius(backButtonCornerRadius);
        transparent.setColor(defColor);
        if (backButtonStrokeSize != 0 && defColor != backButtonFillColor) {
            transparent.setStroke(1, scaleColor(defColor, 0.6f));
        }
        selected.setColor(selectedColor);
        selected.setCornerRadius(backButtonCornerRadius);
        selected.setStroke(backButtonStrokeSize,
                main.appContext.getResources().getColor(R.color.red_color), backButtonPreSelStrokeDash, backButtonPreSelStrokeSpace);
        pressed.setCornerRadius(backButtonCornerRadius);
        // With shelected false, the pressed layer matches createDrawableButton: the default fill
        // with a 1px darker outline, or a transparent fill.
        if(shelected){
            // On dark backgrounds the pressed state brightens. A non-transparent defColor
            // (100,150,200) gets fill (110,165,220) and outline (120,180,240). Transparent buttons
            // use the white overlay resources instead.
            if(main.isDarkBackground){
                int c1 = main.appContext.getResources().getColor(R.color.white10Alfa);
                int c2 = main.appContext.getResources().getColor(R.color.white15Alfa);
                // On either background, scaling defColor replaces the overlay resources whenever
                // the button has a real fill color.
                if(defColor != backButtonFillColor) {
                    c1 = AppUtils.scaleColor(defColor, 1.1f);
                    c2 = AppUtils.scaleColor(defColor, 1.2f);
                }
                pressed.setColor(c1);
                pressed.setStroke(backButtonStrokeSize, c2);
            } else {
                int c1 = main.appContext.getResources().getColor(R.color.black10Alfa);
                int c2 = main.appContext.getResources().getColor(R.color.black5Alfa);
                if(defColor != backButtonFillColor) {
                    c1 = AppUtils.scaleColor(defColor, 0.9f);
                    c2 = AppUtils.scaleColor(defColor, 0.8f);
                }
                pressed.setColor(c1);
                pressed.setStroke(backButtonStrokeSize, c2);
            }
        } else {
            // A transparent default color keeps the pressed state transparent too, so the button
            // shows no pressed change.
            if (defColor != backButtonFillColor) {
                pressed.setColor(defColor);
                pressed.setStroke(backButtonPreSelStrokeSize, scaleColor(defColor, 0.6f));
            } else {
                pressed.setColor(backButtonFillColor);
                pressed.setStroke(backButtonStrokeSize, backButtonFillColor);
            }
        }
        // Same priority as createDrawableButton: pressed, then selected, then the catch-all empty
        // state.
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[] { android.R.attr.state_selected }, selected);
        states.addState(new int[] { }, transparent);
        return states;
    }

    public static ColorStateList createTextColor(int defColor, boolean shelected){
        // The pressed and default states both resolve to contrastTextColor(defColor), so text
        // color follows only the background color.
        return (shelected) ?
                new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                }, new int[]{
                        AppUtils.contrastTextColor(defColor),
                        AppUtils.contrastTextColor(defColor)
                }) :
                new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                }, new int[]{
                        AppUtils.contrastTextColor(defColor),
                        AppUtils.contrastTextColor(defColor)
                });
    }

    public static int dpToPx(int dp) {
        // Same system-metrics conversion as spToPx but with density. 7dp at density 2.75 gives
        // 19.25, truncated to 19 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /*
    * draw image for sharing
    * */

    public static Bitmap drawShareImage(Context context, int pictureID,
                                            String text, String mainTitle){
        // Returns null if any step throws, for example a resource that fails to decode. Every
        // coordinate below is in pixels of the decoded background, laid out for a 1000x750
        // picture.
        Bitmap output = null;
        if (output == null) {
            try {
                Resources res = context.getResources();
                // load background image unscaled
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Options for decoding the background at full size (sample size 1).
                opts.inDensity = 0;
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = 1;
                opts.outWidth = 1000;
                opts.outHeight = 750;

                // decodeResource returns an immutable bitmap, which a Canvas cannot draw into.
                Bitmap background = BitmapFactory.decodeResource(res, pictureID, opts);

                // copy background to another bitmap for drawable access
                Bitmap.Config bckColorConf = background.getConfig();
                // A mutable copy is required for the Canvas. When the source config is unknown,
                // ARGB_8888 is used.
                Bitmap offScreenBitmap = background.copy(
                        (bckColorConf == null) ? Bitmap.Config.ARGB_8888 : bckColorConf,
                        true);
                Canvas canvas = new Canvas(offScreenBitmap);
                // ANTI_ALIAS_FLAG smooths glyph edges. This one paint is reused for every text
                // block, so each block sets the size, color, shadow and typeface it needs.
                TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

                // configure text paint for top part
                paint.setColor(Color.rgb(40, 40, 40));
                // A 1px blur shadow offset 1px downward, in dark gray. It is cleared and restored
                // further down for the text drawn in the system typeface.
                paint.setShadowLayer(1, 0, 1, Color.DKGRAY);

                // get current font name and style and used custom typeface
                // try to get font Typeface from file system for more quality and
                // language support - then try to get font from package
                String fontName = AppPrefs.fontFace;
                // tfSystem skips the bold asset and tfPackage prefers it. Both come from the same
                // name and are identical when the font exists in /system/fonts. Either may be
                // null, which means the default typeface.
                Typeface tfSystem = loadTypeface(fontName, false);
                Typeface tfPackage = loadTypeface(fontName, true);

                // The verse body is drawn with tfPackage, the bold-preferring typeface.
                paint.setTypeface(tfPackage);

                // draw quote text in middle part
                RectF rect = new RectF(80, 100, 920, 650);
                // The verse box is 840 by 550 px, and the layout wraps text to its width.
                int textSize = 56;
                paint.setTextSize(textSize);
                StaticLayout layout = new StaticLayout(text,
                        paint,
                        (int) rect.width(),
                        Layout.Alignment.ALIGN_CENTER, (float) 1.2,
                        0.0f, false);

                // lower font scale until height fit
                while (layout.getHeight() > rect.height() && textSize > 14) {
                    textSize = textSize - 4;
                    paint.setTextSize(textSize);
                    layout = new StaticLayout(text, paint, (int) rect.width(),
                            Layout.Alignment.ALIGN_CENTER, (float) 1.2,
                            0.0f, false);
                }
                // draw text box
                layout = new StaticLayout(text, paint, (int) rect.width(),
                        Layout.Alignment.ALIGN_CENTER, (float) 1.2,
                        0.0f, false);

                // Centers the block vertically. A 330 px layout in the 550 px box gives yPos 110,
                // so drawing starts at y = 210.
                int yPos = 0;
                if (layout.getHeight() < rect.height()) {
                    yPos = Math.round((rect.height() - layout.getHeight()) / 2);
                }
                // StaticLayout draws at the origin, so the canvas is translated to the box corner.
                // restore undoes the translation before the next block.
                canvas.save();
                canvas.translate(rect.left + 0, rect.top + yPos);
                layout.draw(canvas);
                canvas.restore();

                // draw title text
                rect = new RectF(60, 20, 940, 99);
                // The title box spans x 60..940 above the verse box. ALIGN_OPPOSITE places the
                // title at the right edge for left-to-right text.
                paint.setTextSize(32);
                paint.setColor(Color.rgb(60, 60, 60));
                layout = new StaticLayout(mainTitle,
                        paint,
                        (int) rect.width(),
                        Layout.Alignment.ALIGN_OPPOSITE, 1,
                        1, false);

                // draw in middle
                yPos = 0;
                // The title is centered vertically in its 79 px band with the same half-difference
                // rule as the verse.
                if (layout.getHeight() < rect.height()) {
                    yPos = Math.round((rect.height() - layout.getHeight()) / 2);
                }
                canvas.save();
                canvas.translate(rect.left + 0, rect.top + yPos);
                layout.draw(canvas);
                canvas.restore();

                // draw company caption text
                rect = new RectF(60, 660, 940, 749);
                // The footer caption is right-aligned starting at y = 660, with the shadow still
                // on.
                paint.setTextSize(26);
                layout = new StaticLayout("Example Apps Inc.",
                        paint,
                        (int) rect.width(),
                        Layout.Alignment.ALIGN_OPPOSITE, 1,
                        1, false);
                canvas.save();
                canvas.translate(rect.left + 0, rect.top + 0);
                layout.draw(canvas);
                canvas.restore();

                // draw www address text
                rect = new RectF(60, 690, 940, 749);
                // The next line sits 30 px lower, at y = 690, right-aligned, without a shadow and
                // in the system typeface.
                paint.setTextSize(26);
                paint.clearShadowLayer();
                paint.setTypeface(tfSystem);
                layout = new StaticLayout("www.exampleapps.example",
                        paint,
                        (int) rect.width(),
                        Layout.Alignment.ALIGN_OPPOSITE, 1,
                        1, false);
                canvas.save();
                canvas.translate(rect.left + 0, rect.top + 0);
                layout.draw(canvas);
                canvas.restore();

                // draw download message text
                rect = new RectF(140, 660, 940, 749);
                // The download message is left-aligned from x = 140, which leaves room for the
                // icon at the left. The shadow and package typeface are turned back on.
                paint.setTextSize(26);
                paint.setShadowLayer(1, 0, 1, Color.DKGRAY);
                paint.setTypeface(tfPackage);
                layout = new StaticLayout(context.getResources().getString(R.string.app_message_download),
                        paint,
                        (int) rect.width(),
                        Layout.Alignment.ALIGN_NORMAL, 1,
                        1, false);
                canvas.save();
                canvas.translate(rect.left + 0, rect.top + 0);
                layout.draw(canvas);
                canvas.restore();

                // draw download link text
                rect = new RectF(140, 690, 940, 749);
                // The link line sits below the message at y = 690, again without a shadow and in
                // the system typeface.
                paint.setTextSize(26);
                paint.clearShadowLayer();
                paint.setTypeface(tfSystem);
                layout = new StaticLayout("https://exampleapps.example/get",
                        paint,
                        (int) rect.width(),
                        Layout.Alignment.ALIGN_NORMAL, 1,
                        1, false);
                canvas.save();
                canvas.translate(rect.left + 0, rect.top + 0);
                layout.draw(canvas);
                canvas.restore();

                // draw QR code icon in bottom left position
                canvas.save();
                // Filtering and dithering smooth the icon when it is scaled down.
                Paint drw1 = new Paint();
                drw1.setAntiAlias(true);
                drw1.setFilterBitmap(true);
                drw1.setDither(true);
                // Only rect's top-left corner is used. The icon is drawn at 96x96 from (25, 640),
                // so it ends at x = 121, left of the text at x = 140.
                rect = new RectF(25, 640, 125, 740);

                // load image
                BitmapFactory.Options opts2 = new BitmapFactory.Options();
                opts2.inDensity = 0;
                opts2.inJustDecodeBounds = false;
                opts2.inScaled = true;
                opts2.inSampleSize = 1;
                opts2.outWidth = 128;
                opts2.outHeight = 128;
                // off screen icon bitmap
                Bitmap srcImage = BitmapFactory.decodeResource(res, R.drawable.qr_128, opts2);
                // Scaled with filter false, i.e. nearest-neighbour sampling, which keeps the
                // square modules of the code sharp.
                Bitmap iconOriginalBitmap = Bitmap.createScaledBitmap(srcImage,
                        96, 96, false);
                canvas.drawBitmap(iconOriginalBitmap, rect.left, rect.top, drw1);
                canvas.restore();
                // output is set only after every drawing step succeeds, so callers get either the
                // full picture or null.
                output = offScreenBitmap;
            } catch (Exception ex) {
                // no image on failure
            }
        }
        return output;
    }

    /*
    * draw main view gradient background
    * */
    public static void applyMainGradient(View view){

        // The factory is asked for a shader whenever the drawable is resized. The gradient uses
        // the view's current size, not the width and height passed in.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Runs from (64dp, 64dp) to (1.1 x view width, view height), from white to
                // main_bk_start2. CLAMP paints everything before the start point solid white. A
                // 1080 px wide view ends the gradient at x = 1188.
                LinearGradient linearGradient = new LinearGradient(
                        dpToPx(64), dpToPx(64), view.getWidth() * 1.1f, view.getHeight(),
                        new int[] { main.appContext.getResources().getColor(R.color.white_color),
                                main.appContext.getResources().getColor(R.color.main_bk_start2)},
                        new float[] { 0, 1 },
                        Shader.TileMode.CLAMP);
                return linearGradient;
            }
        };

        // PaintDrawable with a RectShape gives a plain rectangle whose paint takes the shader from
        // the factory.
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        Drawable[] layers = new Drawable[1];
        layers[0] = p;
        // Wrapped in a one-layer LayerDrawable before it becomes the background.
        LayerDrawable layerDrawable  = new LayerDrawable(layers);
        // set background
        view.setBackgroundDrawable(layerDrawable);
    }

    /*
    * draw view gradient background with given colors
    * */
    public static void applyGradientBackground(View view, int startColor, int endColor){

        // Same construction as applyMainGradient, but with caller colors and a different
        // direction.
        ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // -view.getWidth() / 100 is integer division, so the end x is only slightly left
                // of 0. A 1080 px view gives -10. The gradient therefore runs nearly straight
                // down, from startColor at the top to endColor at the bottom.
                LinearGradient linearGradient = new LinearGradient(
                        0, 0, -view.getWidth() / 100, view.getHeight(),
                        new int[] { startColor, endColor },
                        new float[] { 0, 1 },
                        Shader.TileMode.CLAMP);
                return linearGradient;
            }
        };

        // Each call builds a new drawable and replaces any background the view already had.
        PaintDrawable p = new PaintDrawable();
        p.setShape(new RectShape());
        p.setShaderFactory(sf);
        Drawable[] layers = new Drawable[1];
        layers[0] = p;
        LayerDrawable layerDrawable  = new LayerDrawable(layers);
        // set background
        view.setBackgroundDrawable(layerDrawable);
    }

    /** colors functions *********************/

    /**
     *  average n colors
     */
    static int averageColor(int[] colors){
        // A null array gives 0, which is fully transparent black. An empty array reaches the
        // division below and throws ArithmeticException.
        if(colors == null)
            return 0;
        int redBucket = 0;
        int greenBucket = 0;
        int blueBucket = 0;

        // Sums each channel separately. An int cannot overflow here for realistic lengths, because
        // each channel adds at most 255.
        for (int i = 0; i < colors.length; i++) {
            redBucket += Color.red(colors[i]);
            greenBucket += Color.green(colors[i]);
            blueBucket += Color.blue(colors[i]);
        }

        // Integer division rounds down, and alpha is dropped. Red (255,0,0) and blue (0,0,255)
        // average to (127,0,127).
        return Color.rgb(redBucket/colors.length, greenBucket/colors.length, blueBucket/colors.length);
    }

    /**
     * level 0..1 sets brightness. isDark inverts it, so 0.2 gives gray 204 on dark themes and 51
     * on light ones.
     */
    static int grayLevel(boolean isDark, float level){
        int gray = 0;
        // The inversion makes the same level stand out on either background.
        if(isDark){
            gray = Math.round((float)255 * (1 - level));
        } else {
            gray = Math.round((float)255 * level);
        }
        return Color.rgb(gray, gray, gray);
    }

    /**
     *  return similar color with different level of brightness, keeping hue
     * @param baseColor
     * @param level
     * @return
     */
    static int scaleColor(int baseColor, float level){
        // All three channels are multiplied by the same factor, keeping their ratios. (200,100,50)
        // at 1.2 gives (240,120,60).
        float r = (float)Color.red(baseColor) * level;
        float g = (float)Color.green(baseColor) * level;
        float b = (float)Color.blue(baseColor) * level;

        // Only the upper bound is clamped. At 1.5, red 300 becomes 255 while the others keep their
        // scaled values, which shifts the hue slightly.
        if(g > 255)
            g = 255;
        if(b > 255)
            b = 255;
        if(r > 255)
            r = 255;
        // make result color
        return Color.rgb(Math.round(r), Math.round(g), Math.round(b));
    }

    /**
     *  return index of first element whose prefix matching input string
     * @param arr
     * @param inputString
     * @return
     */
    public static int indexOfPrefix(BibleDatabase.TitleNode[] arr, String inputString){
        // Returns the first node whose trimmed, lowercased name begins inputString, so "gen 3"
        // matches a node named "Gen ". Array order decides ties: a shorter name placed earlier
        // wins. A blank name matches any input, and a null inputString throws.
        int idx = -1;
        if(arr != null){
            for(int i = 0; i < arr.length; i++){
                // indexOf(...) == 0 makes this a starts-with test on the input, not on the node
                // name.
                if(inputString.toLowerCase().indexOf(
                        arr[i].name.toLowerCase().trim()) == 0){
                    idx = i;
                    // Stops at the first match, so later, longer names are never considered.
                    break;
                }
            }
        }
        return idx;
    }

    /**
     *  search for chapter or verse titles and preferr beginings of titles
     * @param original
     * @param criteria
     * @return
     */
    public static BibleDatabase.TitleNode[] searchItems(BibleDatabase.TitleNode[] original,
                                               String criteria){
        // Returns null for null or empty criteria and also when nothing matches, never an empty
        // array.
        BibleDatabase.TitleNode[] result = null;
        if(criteria == null)
            return null;
        if(criteria.length() == 0)
            return null;
        ArrayList<BibleDatabase.TitleNode> resultItems = new ArrayList<BibleDatabase.TitleNode>();
        // get all items that have input value as part of name
        if(original != null) {
            for (int i = 0; i < original.length; i++) {
                // Items with a null name are skipped. The match is a case-insensitive substring
                // test.
                if (original[i].name != null && original[i].name.toLowerCase().contains(criteria.toLowerCase())){
                    // get place of occurence for each item
                    original[i].flag = original[i].name.toLowerCase().indexOf(
                            criteria.toLowerCase());
                    resultItems.add(original[i]);
                }
            }
        }
        // Sorts by where the criteria first appears in each name, so names starting with it come
        // first. For "john", "John" (index 0) sorts before "1 John" (index 2). Collections.sort is
        // stable, so equal indexes keep input order.
        Collections.sort(resultItems, new Comparator<BibleDatabase.TitleNode>() {
            @Override
            public int compare(BibleDatabase.TitleNode lhs, BibleDatabase.TitleNode rhs) {
                int resL = lhs.flag;
                int resR = rhs.flag;
                // Returns 0 for equal indexes instead of subtracting, which keeps the comparator
                // consistent.
                if(resL == resR){
                    return 0;
                }
                return resL > resR ? 1 : -1;
            }
        });

        // create actual result
        if(resultItems.size() > 0)
            result = new BibleDatabase.TitleNode[resultItems.size()];
        // Results are new nodes holding id, orderId, parentId and name. The flag written onto the
        // original nodes is not copied and stays set on them.
        for(int i = 0; i < resultItems.size(); i++){
            result[i] = new BibleDatabase.TitleNode();
            result[i].id = resultItems.get(i).id;
            result[i].orderId = resultItems.get(i).orderId;
            result[i].parentId = resultItems.get(i).parentId;
            result[i].name = resultItems.get(i).name;
        }
        return result;
    }

    /**
     *  split text that starts with a separator (' ', '_', '-' or ',') into
     *  two digit groups, e.g. " 3:16" gives {"3", "16"}
     * @param input
     * @return
     */
    public static String[] parseChapterAndVerse(String input){
        // Both parts start empty and are returned as empty strings when not found. Cases: "_12"
        // gives {"12",""}; " 3x" gives {"3",""}; " :5" gives {"","5"}; "3:16" without a leading
        // separator gives {"",""}. An empty input throws StringIndexOutOfBoundsException at
        // charAt(0).
        String[] res = {"", ""};
        // A leading ',' is accepted here, but ',' does not count as the separator between chapter
        // and verse.
        if(input.charAt(0) == ' ' || input.charAt(0) == '_' || input.charAt(0) == '-' || input.charAt(0) == ','){
            int i = 1;
            while(i < input.length()){
                if(Character.isDigit(input.charAt(i))){
                    res[0] = res[0] + input.charAt(i);
                    i++;
                    continue;
                }
                // first digit group must end with a separator
                if(input.charAt(i) != ' ' && input.charAt(i) != '_' && input.charAt(i) != '-' && input.charAt(i) != ':'){
                    return res;
                }
                // Collects the digits right after the separator and stops at the first non-digit,
                // so " 3:16a" gives {"3","16"}.
                for(int j = i + 1; j < input.length() && Character.isDigit(input.charAt(j)); j++){
                    res[1] = res[1] + input.charAt(j);
                }
                return res;
            }
        }
        // Reached when the first character is not a separator, or when the input ends inside the
        // first digit group.
        return res;
    }

    /**
     *  return index of first div containing query, or 0 if none
     * @param text
     * @param query
     * @return
     */
    public static int findDivIndex(String text, String query){
        // Returns 0 both when the first div matches and when nothing matches, so 0 alone does not
        // confirm a hit.
        int idx = 0;
        if(text != null && query != null){
            // Searches the text splitDivs returns, with verse number spans and the markup it
            // strips removed, so a query like "3:16" does not match the number label.
            String[] divs = splitDivs(text);
            if(divs != null){
                for(int i = 0; i < divs.length; i++){
                    // Case-insensitive substring test. An empty query matches the first div.
                    if(divs[i].toLowerCase().indexOf(query.toLowerCase()) != -1){
                        return i;
                    }
                }
                // No div contained the query, so the 0 fallback applies.
                return idx;
            }
        }
        return idx;
    }

    /*
    * methods for bible downloading
    * */
    /**
     *  return location identificator of bible database file - found in first
     *  folder[=1], in second folder[=2] or not found[=0]
     * @param extPath
     * @param intPath
     * @param fileName
     * @return
     */
    static int findFileLocation(String extPath, String intPath, String fileName){
        // Returns 1 when the file is in extPath, 2 when it is only in intPath, and 0 when it is in
        // neither. extPath is checked first, so a file in both folders reports 1. Callers treat
        // any value above 0 as downloaded.
        int res = 0;
        boolean found = false;
        File extFile = new File(extPath, fileName);
        // first look in external folder
        if(extFile.exists()){
            found = true;
            res = 1;
        }
        // The second folder is checked only when the first had no file.
        if(!found){
            extFile = new File(intPath, fileName);
            // second look in internal folder
            if(extFile.exists()){
                found = true;
                res = 2;
            }
        }
        return res;
    }

    /**
     * read bible name stamp file
     * @return
     */
    public static String readBibleNameStamp(){
        // read stamp file
        File bibleNameStampFile = new File(AppConstants.databasePath,
                "bibleNameStamp.txt");
        // The buffer is sized from the file length. A missing file has length 0, and opening it
        // then throws FileNotFoundException, an IOException, which makes the result null.
        byte[] readBuf = new byte[(int)bibleNameStampFile.length()];
        boolean readSuccess = true;
        try {
            FileInputStream fis = new FileInputStream(bibleNameStampFile);
            fis.read(readBuf);
            fis.close();
        } catch(IOException ex){
            readSuccess = false;
        }
        // Decodes with the platform default charset. saveBibleNameStamp encodes with the same
        // default, so the two match.
        String str = new String(readBuf);
        if(!readSuccess){
            str = null;
        }
        return str;
    }

    /**
     *  save bible name to stamp file
     * @param name
     */
    public static void saveBibleNameStamp(String name){
        // Writes the name to the same stamp file readBibleNameStamp reads. A null name throws
        // NullPointerException at getBytes, which the IOException catch does not handle.
        File bibleNameStampFile = new File(AppConstants.databasePath,
                "bibleNameStamp.txt");
        // if stamp file exist rewrite it
        try {
            // The old file is deleted and recreated. FileOutputStream would truncate it anyway, so
            // these two steps do not change the result.
            bibleNameStampFile.delete();
        } catch(Exception ex){
            // ignore
        }
        try {
            bibleNameStampFile.createNewFile();
        } catch (IOException ex) {
            // ignore
        }
        // try to write to file
        try {
            // Any write failure is ignored silently, so the stamp may stay empty or absent.
            FileOutputStream fos = new FileOutputStream(bibleNameStampFile);
            fos.write(name.getBytes());
            fos.close();
        } catch (IOException ex) {
            // ignore
        }
    }

    /**
     *  adjust brightness and contrast of an image. value
     *  between 0 and 1 for decrease, > 1 for increase
     * @param bm
     * @param mContrast
     * @param mBrightness
     * @return
     */
    public static Bitmap adjustBrightnessContrast(Bitmap bm, float mContrast, float mBrightness) {
        // Returns a new bitmap and leaves bm unchanged. A null bitmap returns null.
        if(bm == null){
            return null;
        }

        // The output bitmap uses these dimensions, so the filtered image is drawn one-to-one at
        // (0,0).
        int height = bm.getHeight();
        int width = bm.getWidth();

        // default values mContrast=1 mBrightness=0 keep image unchanged
        ColorMatrix cm = new ColorMatrix( new float [] {
                // RGBA
                mContrast,          0,          0,  0, mBrightness,
                0, mContrast,          0,  0, mBrightness,
                0,          0, mContrast,  0, mBrightness,
                0,          0,          0,  1,           0});

        //Create a Bitmap the Same size as Scr Bitmap
        Bitmap resBitmap = Bitmap.createBitmap(width, height, bm.getConfig());

        // The original is drawn through the color filter onto the new bitmap.
        Canvas canvas = new Canvas(resBitmap);

        Paint paint = new Paint();
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        // Each RGB channel becomes contrast*value + brightness, with brightness in 0..255 channel
        // units, and the result is clamped to 0..255. Alpha is unchanged. Contrast 1.2 and
        // brightness -20 turn 150 into 160. Scaling is around 0, not around mid-gray.
        paint.setColorFilter(f);
        canvas.drawBitmap(bm, 0 ,0,paint);
        return resBitmap;
    }

    public static Bitmap rotateHue(Bitmap sampleBitmap, float angle) {
        // Returns null for a null bitmap, and for a zero angle the same bitmap object it was
        // given, with no copy.
        if (sampleBitmap == null)
            return null;

        // Create a ColorMatrix that has no effect on the colors.
        ColorMatrix cm = new ColorMatrix(new float[] {
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, 1, 0 });

        // Degrees are clamped to -180..180 and converted to radians: 90 becomes pi/2, giving cos 0
        // and sin 1, and 270 is clamped to 180.
        angle = clamp(angle, 180f) / 180f * (float) Math.PI;
        // no rotation - return original image
        if (angle == 0) {
            // Callers must not recycle both the input and the result when the angle is 0, since
            // they are the same object.
            return sampleBitmap;
        }
        float cosVal = (float) Math.cos(angle);
        float sinVal = (float) Math.sin(angle);
        // The luminance weights (0.213, 0.715, 0.072) add up to 1, so neutral grays keep their
        // brightness when the hue turns.
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        // Each row mixes the weights with cos and sin terms. At 180 degrees the red-from-red entry
        // is 0.213 - 0.787 = -0.574. The trailing zeros leave alpha and offsets unchanged.
        float[] mat = new float[] {
                lumR + cosVal*(1-lumR) + sinVal*(-lumR), lumG + cosVal*(-lumG) + sinVal*(-lumG), lumB + cosVal*(-lumB) + sinVal*(1-lumB), 0, 0,
                lumR + cosVal*(-lumR) + sinVal*(0.143f), lumG + cosVal*(1-lumG) + sinVal*(0.140f), lumB + cosVal*(-lumB) + sinVal*(-0.283f), 0, 0,
                lumR + cosVal*(-lumR) + sinVal*(-(1-lumR)), lumG + cosVal*(-lumG) + sinVal*(lumG), lumB + cosVal*(1-lumB) + sinVal*(lumB), 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1 };
        // cm starts as the identity, so concatenating the hue matrix gives exactly that hue
        // transform.
        cm.postConcat(new ColorMatrix(mat));

        Bitmap resultBitmap = null;
        // The result has the same size and config as the source, and the source is drawn through
        // the filter at (0,0).
        resultBitmap = Bitmap.createBitmap(sampleBitmap.getWidth(),
                sampleBitmap.getHeight(), sampleBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(sampleBitmap, 0, 0, paint);
        return resultBitmap;
    }


    /**
     * Returns a new bitmap. A null input gives null.
     */
    public static Bitmap adjustSaturation(Bitmap sampleBitmap, int percent) {
        if(sampleBitmap == null){
            return null;
        }
        ColorMatrix cm = new ColorMatrix();
        // The percent maps to a factor: 100 gives 1.0 and leaves colors unchanged, 0 gives
        // grayscale, and 150 increases saturation.
        float fPercent = percent / 100F;
        cm.setSaturation(fPercent);

        Bitmap resultBitmap = null;
        resultBitmap = Bitmap.createBitmap(sampleBitmap.getWidth(),
                sampleBitmap.getHeight(), sampleBitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(sampleBitmap, 0, 0, paint);
        return resultBitmap;
    }

    private static float clamp(float value, float maxValue) {
        // Limits value to -maxValue..maxValue. With 180, 270 gives 180 and -200 gives -180.
        // maxValue must not be negative.
        return Math.min(maxValue, Math.max(-maxValue, value));
    }

    /**
     *  return index of first bible in device language if no bible of this
     *  language is downloaded yet, otherwise -1
     */
    static int findLanguageIndex(){
        // get current language
        String langCode = Locale.getDefault().getLanguage().toUpperCase();
        // find the first bible in list with defined proper language code
        int firstAvailableBibleWithLangIdx = -1;
        // Finds the first visible bible whose language equals the uppercase device code. Here the
        // comparison uses equals, not the regex match used in sortByLanguage.
        for(int i = 0; i < main.visibleBooks.length; i++){
            if(main.visibleBooks[i].language.equals(langCode)){
                firstAvailableBibleWithLangIdx = i;
                break;
            }
        }
        // check following bibles of the same language for a downloaded one
        if(firstAvailableBibleWithLangIdx != -1){
            // Only the run of bibles right after the first match is checked, stopping at the first
            // bible in another language. With device language "es" and [EN, ES, ES downloaded],
            // index 1 is found, index 2 is downloaded, and the result is -1.
            int j = firstAvailableBibleWithLangIdx;
            // A downloaded bible of this language that sits after a bible in another language is
            // not seen, so the index may still be returned.
            while(j < main.visibleBooks.length && main.visibleBooks[j].language.equals(langCode)){
                int fLoc = AppUtils.findFileLocation(AppConstants.userPrefix,
                        AppConstants.databasePath, main.visibleBooks[j].fileName);
                if(fLoc != 0){
                    return -1;
                }
                j++;
            }
        }
        // -1 also results when no bible has the device language, so callers get -1 both when
        // nothing matches and when one is already downloaded.
        return firstAvailableBibleWithLangIdx;
    }

}
