/*
 * Loads one page of verse text in the background and builds its whole scrollable view, then swaps
 * it in for a loading screen. onPreExecute finds the containers and fades the loader in.
 * doInBackground reads titles, read-progress figures, the split verse text and per-verse colors,
 * flags and labels, then assembles pageList from the row builders. onPostExecute passes to
 * showStats, which fills the progress texts, wires the checkbox, attaches pageList and may scroll
 * to a saved verse. Views are linked by numeric ids: for verse i, page row 50000+i, action row
 * 60000+i, its buttons 70000+i to 90000+i and note row 100000+i.
 */
package com.raldanex.pearbible.asv.lite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.AppPrefs;
import app.core.JustifiedTextView;

import java.text.NumberFormat;

/**
 * The container passed in must already hold every layout id looked up in onPreExecute and
 * showStats, because those results are cast and used directly.
 */
public class ImageLoadTask extends AsyncTask<Void, Integer, Integer> {
    protected long chapterId;
    protected long studyId;
    protected FrameLayout container;
    protected LinearLayout bottomContainer;
    protected LinearLayout textContainer;
    protected LinearLayout loadContainer;
    protected Context context;
    protected int chapterNumber;

    /**
     * Stays null when the verse text could not be split into an array, and showStats then does
     * nothing at all.
     */
    protected LinearLayout pageList = null;

    /**
     * Parallel per-verse arrays indexed by verse position. The three note arrays are requested
     * with pageTexts.length as their size and read at the same index i. Each may be null, in which
     * case that attribute falls back to a default.
     */
    protected String[] pageTexts = null;
    protected String[] pageLabels = null;
    protected boolean[] pageFlags = null;
    protected int[] pageColors = null;

    /**
     * Filled in doInBackground from the row for chapterId and its parent, and trimmed when
     * non-null.
     */
    String subtitle = "";
    String title = "";

    Typeface regularFont = null;
    Typeface boldFont = null;
    /**
     * Configured with no fraction digits, so 42.6 is shown as 43.
     */
    NumberFormat percentFormat = null;
    /**
     * Progress snapshot taken in doInBackground. The checkbox handler reuses totalCount,
     * bookNumber and bookTotal to recompute the percentages after a toggle.
     */
    boolean checked;
    int totalCount;
    int readDone;
    int bookTotal;
    int bookDone;
    float allPercent;
    long bookNumber;
    float bookPercent;

    @Override
    protected void onPreExecute() {
        // These lookups must be done before showStats runs, and PageToggleListener also reaches
        // action rows through textContainer.
        bottomContainer = (LinearLayout) container.findViewById(R.id.bottom_container);
        textContainer = (LinearLayout) container.findViewById(R.id.text_container);
        loadContainer = (LinearLayout) container.findViewById(R.id.load_container);
        // The load container fades in while the background work runs, and showStats fades it out
        // again.
        loadContainer.setAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
        loadContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Integer result;

        BibleDatabase.TitleRow book;
        BibleDatabase.TitleRow testament;

        // Walks up three levels: the row for chapterId, its parent and that parent's parent. Each
        // lookup uses the previous row's parentId.
        book = main.bookStore.getTitle(chapterId);
        BibleDatabase.TitleRow chapter = main.bookStore.getTitle(book.parentId);
        testament = main.bookStore.getTitle(chapter.parentId);

        title = book.name;

        if (title != null) {
            title = title.trim();
        }

        subtitle = chapter.name;

        if (subtitle != null) {
            subtitle = subtitle.trim();
        }

        // Both faces come from the same font preference. Either may be null, which buildPageList
        // and showStats check for.
        regularFont = AppUtils.loadTypeface(AppPrefs.fontFace, false);
        boldFont = AppUtils.loadTypeface(AppPrefs.fontFace, true);

        percentFormat = NumberFormat.getNumberInstance();
        percentFormat.setMinimumFractionDigits(0);
        percentFormat.setMaximumFractionDigits(0);

        // bookNumber is the parent id of the chapterId row, so book-level progress counts the
        // children of that parent.
        bookNumber = book.parentId;
        checked = main.noteStore.isChecked(studyId, chapterId);
        totalCount = main.bookStore.countVerses();
        bookTotal = main.bookStore.countChildren(bookNumber);
        // Read counts and percentages are per study and computed against the totals counted just
        // above, so these calls must come after countVerses and countChildren.
        readDone = main.noteStore.countRead(studyId, totalCount);
        bookDone = main.noteStore.countReadInBook(studyId, bookNumber, bookTotal);
        allPercent = main.noteStore.getReadPercent(studyId, totalCount);
        bookPercent = main.noteStore.getBookReadPercent(studyId, bookNumber, bookTotal);
        // orderId is zero-based: orderId 0 gives chapterNumber 1, which is used in the
        // chapter:verse prefix.
        chapterNumber = (int) book.orderId + 1;
        long testamentNumber = testament.orderId;

        //read text
        pageTexts = AppUtils.splitDivs(main.bookStore.getVerseText(chapterId));

        // Per-verse attributes are fetched only when there is at least one verse. With an empty
        // array, pageList holds just the title row.
        if (pageTexts != null && pageTexts.length > 0) {
            pageColors = main.noteStore.getPageColors(studyId, chapterId, pageTexts.length);
            pageFlags = main.noteStore.getPageFlags(studyId, chapterId, pageTexts.length);
            pageLabels = main.noteStore.getPageLabels(studyId, chapterId, pageTexts.length);
        }

        // The views are assembled here, inside doInBackground, and are only attached to
        // textContainer in showStats.
        buildPageList();
        // The returned value reaches onPostExecute and is passed on to showStats as step.
        result = 10000;

        return result;
    }

    /**
     * Builds a vertical list holding one title row, then four views per verse in fixed order: page
     * row, action row, note row and spacer. For three verses that is 1 + 3×4 = 13 children.
     * Nothing is built when pageTexts is null.
     */
    protected void buildPageList() {
        boolean rtl = false;

        //check if RTL
        if (main.currentBook != null && AppPrefs.recUid != -1l) {
            rtl = main.currentBook.isRtl;
        }

        if (pageTexts != null) {
            pageList = new LinearLayout(main.appContext);

            LinearLayout.LayoutParams llpLayoutFP =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pageList.setLayoutParams(llpLayoutFP);
            pageList.setOrientation(LinearLayout.VERTICAL);

            Typeface verseFont = regularFont;

            // The bold face is used only when fontBold is set and boldFont loaded; otherwise the
            // regular face is used. verseFont is still null if regularFont is null.
            if (AppPrefs.fontBold) {
                if (boldFont != null) {
                    verseFont = boldFont;
                }
            } else {
                verseFont = regularFont;
            }

            if (verseFont == null) {
                verseFont = regularFont;
            }

            //make paddings
            int ppad1 = AppUtils.dpToPx(1);
            // Pixels per sp, used below to turn verseInterval × fontSize into a spacer height. For
            // example, interval 0.5, size 18 and 3 px per sp give 27 px.
            int presolution = AppUtils.spToPx(1);

            // The transparent color serves as the no-highlight marker: rows whose color equals it
            // get no colored block background and no palette swatch.
            int tcolor = context.getResources().getColor(R.color.transparent);

            LayoutInflater layoutInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //build title row
            ViewGroup simpleTitle = buildTitleRow();

            ((TextView) simpleTitle.getChildAt(0)).setTypeface(boldFont);
            ((TextView) simpleTitle.getChildAt(1)).setTypeface(boldFont);

            // The title row is the first child of pageList, ahead of all verse rows. Both of its
            // texts were set bold above, whatever order buildTitleRow used.
            pageList.addView(simpleTitle);

            //add paragraph
            for (int i = 0; i < pageTexts.length; i++) {
                //get data
                String source = pageTexts[i];

                // A stored color of 0 means no highlight, so the row keeps tcolor.
                int color = tcolor;

                if (pageColors != null && pageColors[i] != 0) {
                    color = pageColors[i];
                }

                boolean flag = false;

                if (pageFlags != null) {
                    flag = pageFlags[i];
                }

                String label = null;

                if (pageLabels != null) {
                    if (pageLabels[i] != null) {
                        label = pageLabels[i];
                    }
                }

                //build row item
                LinearLayout pageRow = buildPageRow();
                LinearLayout pageBlock = (LinearLayout) pageRow.getChildAt(0);
                // Page row ids start at 50000, so verse i is found by id 50000+i. The scroll
                // restore in showStats and the +10000 lookup of the action row in
                // PageToggleListener rely on this numbering.
                pageRow.setId(50000 + i);

                // With lockClick, every block gets a flat background from its color, which is
                // transparent when it has none. Otherwise only highlighted blocks replace the
                // selector background that buildPageRow set.
                if (AppPrefs.lockClick) {
                    pageBlock.setBackground(AppUtils.createDrawableButton2(5, 2, color, color, false, false));
                } else if (color != tcolor) {
                    pageBlock.setBackground(AppUtils.createDrawableButton2(5, 2, color, color, true, false));
                }

                // Child order depends on direction in buildPageRow: LTR is sign, number, text and
                // RTL is text, number, sign. So the indicator is index 0 or 2, the text is at the
                // other end, and the number is always index 1.
                LinearLayout pageIndicator = (LinearLayout) (rtl ? pageBlock.getChildAt(2) : pageBlock.getChildAt(0));

                if (flag) {
                    pageIndicator.setVisibility(View.VISIBLE);
                }

                TextView pageNumber = (TextView) pageBlock.getChildAt(1);

                pageNumber.setTypeface(verseFont);
                pageNumber.setTextColor(AppUtils.createTextColor(color, !AppPrefs.lockClick));
                // The number size is 60% of the text size, truncated: fontSize 18 gives 10 sp.
                pageNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        (int)(0.6d * AppPrefs.fontSize));

                // Style 1 shows the number in its own view. Styles 2 and 3 prefix it to the verse
                // text below instead, and any other style shows no number.
                if (AppPrefs.verseNumStyle == 1) {
                    pageNumber.setPadding(ppad1 * 3, 0, 0, 0);
                    pageRow.setPadding(ppad1 * 5, 0, ppad1 * 2, 0);
                    pageNumber.setText(Integer.toString(i + 1));
                }

                JustifiedTextView pageText = null;

                if (rtl) {
                    pageText = (JustifiedTextView) pageBlock.getChildAt(0);
                } else {
                    pageText = (JustifiedTextView) pageBlock.getChildAt(2);
                }

                pageText.setTypeface(verseFont);
                pageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppPrefs.fontSize);
                pageText.setTextColor(AppUtils.createTextColor(color, !AppPrefs.lockClick));
                pageText.setLineSpacing(0.0f, AppPrefs.lineSpacing);
                // For verse index 2 in chapter 5, style 2 gives "3. text" and style 3 gives "5:3
                // text".
                pageText.setText(AppPrefs.verseNumStyle == 2 ? i + 1 + ". " + pageTexts[i] :
                        AppPrefs.verseNumStyle == 3 ? Integer.toString(chapterNumber) + ":" +
                                Integer.toString(i + 1) + " " + pageTexts[i] :
                                pageTexts[i]);

                // Tapping a block toggles its selection and slides the matching action row in or
                // out. Clickability follows lockClick.
                pageBlock.setOnClickListener(new PageToggleListener(this, pageBlock, pageRow));

                pageBlock.setClickable(!AppPrefs.lockClick);

                pageList.addView(pageRow);

                //build row tools
                LinearLayout tools = buildActionRow(main.isDarkBackground);

                // The row from buildActionRow has three bars, each wrapping one box that holds one
                // icon, so getChildAt(0) twice reaches each icon.
                LinearLayout abar1 = (LinearLayout) tools.getChildAt(0);
                LinearLayout abar2 = (LinearLayout) tools.getChildAt(1);
                LinearLayout abar3 = (LinearLayout) tools.getChildAt(2);

                LinearLayout abtn1 = (LinearLayout) abar1.getChildAt(0);
                LinearLayout abtn2 = (LinearLayout) abar2.getChildAt(0);
                LinearLayout abtn3 = (LinearLayout) abar3.getChildAt(0);

                ImageView icon1 = (ImageView) abtn1.getChildAt(0);
                ImageView icon2 = (ImageView) abtn2.getChildAt(0);
                ImageView icon3 = (ImageView) abtn3.getChildAt(0);

                // Each bar's id encodes the verse index, and the click handlers below subtract the
                // base again, so bar 70004 acts on verse 4.
                tools.setId(60000 + i);
                abar1.setId(70000 + i);
                abar2.setId(80000 + i);
                abar3.setId(90000 + i);

                // A highlighted verse shows its color as a swatch in place of the palette icon.
                if (color != tcolor) {
                    icon1.setVisibility(View.GONE);
                    abtn1.setBackground(AppUtils.createDrawableButton(3, 2, color, color, true, false));
                }

                // Filled icons mark verses that already have a note or a bookmark.
                if (label != null) {
                    icon2.setImageDrawable(context.getResources().getDrawable(R.drawable.ab_ic_note_fill));
                }

                if (flag) {
                    icon3.setImageDrawable(context.getResources().getDrawable(R.drawable.ab_ic_bookmark_fill));
                }

                // Captured so that each handler passes its own verse text to the dialogs and the
                // note store.
                final String text = source;

                abar1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageActions.showPaletteDialog(context, studyId, chapterId, abar1.getId() - 70000, text);
                    }
                });

                abar2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageActions.showNoteEditor(context, studyId, chapterId, abar2.getId() - 80000, text);
                    }
                });

                final ImageView iconBookmark = icon3;
                abar3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //switch bookmark here
                        Resources r;
                        int i;

                        // The indicator's visibility holds the bookmark state. When it is visible,
                        // a click hides it, clears the mark in the note store and restores the
                        // outline icon for the background. Otherwise a click shows it, stores the
                        // mark with the text and shows the filled icon.
                        if (pageIndicator.getVisibility() == View.VISIBLE) {
                            pageIndicator.setVisibility(View.GONE);
                            main.noteStore.clearChecked(studyId, chapterId, abar3.getId() - 90000);
                            if (main.isDarkBackground) {
                                r = context.getResources();
                                i = R.drawable.ab_ic_bookmark_white;
                            } else {
                                r = context.getResources();
                                i = R.drawable.ab_ic_bookmark;
                            }
                        } else {
                            pageIndicator.setVisibility(View.VISIBLE);
                            main.noteStore.markChecked(studyId, chapterId, abar3.getId() - 90000, text);
                            r = context.getResources();
                            i = R.drawable.ab_ic_bookmark_fill;
                        }
                        iconBookmark.setImageDrawable(r.getDrawable(i));
                    }
                });

                pageList.addView(tools);

                //show comments
                LinearLayout notes = buildNoteRow();
                // Note row ids are 100000+i. The row starts GONE and is shown only when the verse
                // has a label.
                notes.setId(100000 + i);
                LinearLayout notesPad = (LinearLayout) notes.getChildAt(1);
                notesPad.setClickable(!AppPrefs.lockClick);

                // Opens the same note editor as the second action button, recovering the verse
                // index from abar2's id.
                notesPad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppPrefs.lockClick) {
                            PageActions.showNoteEditor(context, studyId, chapterId, abar2.getId() - 80000, text);
                        }
                    }
                });

                // notesPad's only child is the JustifiedTextView made in buildNoteRow. It uses 80%
                // of the font size, rounded: 18 gives 14 sp.
                JustifiedTextView sticker = (JustifiedTextView) notesPad.getChildAt(0);
                sticker.setTypeface(verseFont);
                sticker.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.round(0.8f * AppPrefs.fontSize));
                sticker.setTextColor(AppUtils.createTextColor(main.averageColor, !AppPrefs.lockClick));

                if (label != null) {
                    sticker.setText(label);
                    notes.setVisibility(View.VISIBLE);
                }

                pageList.addView(notes);

                //add divider
                View spac = new View(main.appContext);
                // The spacer's height scales with both verseInterval and fontSize, converted
                // through the pixels-per-sp factor.
                LinearLayout.LayoutParams llpSpac =
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                (int) (AppPrefs.verseInterval * AppPrefs.fontSize * presolution));
                spac.setLayoutParams(llpSpac);

                pageList.addView(spac);
            }
        }
    }

    /**
     * Returns a row wrapping one horizontal block whose children are the bookmark sign, the number
     * and the justified text, in reverse order for RTL. buildPageList reads them by index, so
     * changing this order means changing those indexes too.
     */
    protected LinearLayout buildPageRow() {
        boolean rtl = false;

        //check if RTL
        if (main.currentBook != null && AppPrefs.recUid != -1l) {
            rtl = main.currentBook.isRtl;
        }

        //create view
        LinearLayout.LayoutParams llpRow =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The text takes weight 1, so it fills the width left after the fixed 6 dp sign and the
        // number.
        LinearLayout.LayoutParams llpPad =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        llpPad.setMargins(AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5), 0);
        LinearLayout.LayoutParams llpNum =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        llpNum.setMargins(AppUtils.dpToPx(2), 0, AppUtils.dpToPx(2), 0);
        LinearLayout.LayoutParams llpSign =
                new LinearLayout.LayoutParams(AppUtils.dpToPx(6), LayoutParams.MATCH_PARENT);

        LinearLayout pageRow = new LinearLayout(context);
        pageRow.setOrientation(LinearLayout.HORIZONTAL);
        pageRow.setLayoutParams(llpRow);
        pageRow.setPadding(AppUtils.dpToPx(2), 0, AppUtils.dpToPx(3), 0);

        LinearLayout pageBlock = new LinearLayout(context);
        pageBlock.setOrientation(LinearLayout.HORIZONTAL);
        pageBlock.setLayoutParams(llpRow);
        pageBlock.setClickable(true);
        pageBlock.setBackground(!main.isDarkBackground ?
                (context.getResources().getDrawable(R.drawable.selector_block_white_page)) :
                (context.getResources().getDrawable(R.drawable.selector_block_black_page)));

        LinearLayout pageSign = new LinearLayout(context);
        pageSign.setLayoutParams(llpSign);
        pageSign.setBackground(context.getResources().getDrawable(R.drawable.round_corners_bookmark));
        // The sign starts hidden. buildPageList and the bookmark button show it for flagged
        // verses.
        pageSign.setVisibility(View.GONE);

        TextView pageNumber = new TextView(context);
        pageNumber.setLayoutParams(llpNum);

        JustifiedTextView pageText = new JustifiedTextView(context, null);
        pageText.setLayoutParams(llpPad);

        if (rtl) {
            llpSign.weight = 0;
            pageSign.setLayoutParams(llpSign);
            pageBlock.addView(pageText);
            pageBlock.addView(pageNumber);
            pageBlock.addView(pageSign);
        } else {
            pageBlock.addView(pageSign);
            pageBlock.addView(pageNumber);
            pageBlock.addView(pageText);
        }

        pageRow.addView(pageBlock);

        return pageRow;
    }

    /**
     * Returns a horizontal row of title then subtitle, swapped and right-aligned for RTL. Their
     * sizes are 90% and 80% of fontSize, truncated: 18 gives 16 and 14 sp.
     */
    protected LinearLayout buildTitleRow() {
        boolean rtl = false;

        //check if RTL
        if (main.currentBook != null && AppPrefs.recUid != -1l) {
            rtl = main.currentBook.isRtl;
        }

        LinearLayout.LayoutParams llpRow =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llpTitle =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams llpSub =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(rtl ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.BOTTOM | Gravity.LEFT);
        titleRow.setLayoutParams(llpRow);

        TextView pageTitle = new TextView(context);
        // The 15 dp start margin goes on the left for LTR and on the right for RTL, with 5 dp
        // below in both cases.
        llpTitle.setMargins(rtl ?
                0 :
                AppUtils.dpToPx(15), 0, rtl ?
                AppUtils.dpToPx(15) :
                0, AppUtils.dpToPx(5));
        pageTitle.setLayoutParams(llpTitle);
        pageTitle.setTextColor(main.textColor);
        pageTitle.setGravity(rtl ? Gravity.CENTER_VERTICAL | Gravity.RIGHT : Gravity.BOTTOM | Gravity.LEFT);
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (0.9d * AppPrefs.fontSize));
        pageTitle.setText(title);

        TextView pageSubtitle = new TextView(context);
        llpSub.setMargins(AppUtils.dpToPx(15), 0, AppUtils.dpToPx(15), AppUtils.dpToPx(5));
        pageSubtitle.setLayoutParams(llpSub);
        pageSubtitle.setTextColor(main.textColor);
        pageSubtitle.setGravity(rtl ? Gravity.CENTER_VERTICAL | Gravity.RIGHT : Gravity.BOTTOM | Gravity.LEFT);
        pageSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (0.8d * AppPrefs.fontSize));
        pageSubtitle.setText(subtitle);

        if (rtl) {
            titleRow.addView(pageSubtitle);
            titleRow.addView(pageTitle);
        } else {
            titleRow.addView(pageTitle);
            titleRow.addView(pageSubtitle);
        }
        return titleRow;
    }

    /**
     * Returns a hidden row of a 48 dp sticker image followed by a clickable rounded pad holding
     * one JustifiedTextView. buildPageList reads the pad as child 1 and the text as the pad's
     * child 0.
     */
    protected LinearLayout buildNoteRow() {
        LinearLayout.LayoutParams llpRow =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llpPad =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llpSign =
                new LinearLayout.LayoutParams(AppUtils.dpToPx(48), AppUtils.dpToPx(48));

        LinearLayout comments = new LinearLayout(context);
        comments.setLayoutParams(llpRow);
        comments.setVisibility(View.GONE);
        comments.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        comments.setPadding(
                AppUtils.dpToPx(15), AppUtils.dpToPx(5), AppUtils.dpToPx(15), AppUtils.dpToPx(5));

        ImageView sticker = new ImageView(context);
        sticker.setLayoutParams(llpSign);
        sticker.setImageDrawable(!main.isDarkBackground ?
                (context.getResources().getDrawable(R.drawable.sticker_small)) :
                (context.getResources().getDrawable(R.drawable.sticker_small_white)));
        sticker.setPadding(
                AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        sticker.setScaleType(ImageView.ScaleType.FIT_XY);

        LinearLayout comnotes = new LinearLayout(context);
        comnotes.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        comnotes.setLayoutParams(llpRow);
        comnotes.setClickable(true);
        comnotes.setBackground(!main.isDarkBackground ?
                (context.getResources().getDrawable(R.drawable.round_corners_note)) :
                (context.getResources().getDrawable(R.drawable.round_corners_note_black)));
        comnotes.setPadding(AppUtils.dpToPx(15), AppUtils.dpToPx(5), AppUtils.dpToPx(15), AppUtils.dpToPx(8));
        comnotes.setMinimumHeight(AppUtils.dpToPx(40));

        JustifiedTextView note = new JustifiedTextView(context, null);
        note.setLayoutParams(llpPad);

        comnotes.addView(note);

        comments.addView(sticker);
        comments.addView(comnotes);

        return comments;
    }

    /**
     * Returns a hidden, right-aligned row of three 50×45 dp bars, each holding a 35 dp box with
     * one icon: palette, note outline and bookmark outline, in white variants when dark is true.
     * The row is shown and hidden through PageToggleListener.
     */
    protected LinearLayout buildActionRow(boolean dark) {
        LinearLayout.LayoutParams llpRow =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llpBar =
                new LinearLayout.LayoutParams(AppUtils.dpToPx(50), AppUtils.dpToPx(45));
        LinearLayout.LayoutParams llpTool =
                new LinearLayout.LayoutParams(AppUtils.dpToPx(35), AppUtils.dpToPx(35));
        LinearLayout.LayoutParams llpTool2 =
                new LinearLayout.LayoutParams(AppUtils.dpToPx(35), AppUtils.dpToPx(35));
        LinearLayout.LayoutParams llpIcon =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        LinearLayout abRow = new LinearLayout(context);
        abRow.setOrientation(LinearLayout.HORIZONTAL);
        abRow.setVisibility(View.GONE);
        abRow.setLayoutParams(llpRow);
        abRow.setPadding(
                AppUtils.dpToPx(15), AppUtils.dpToPx(5), AppUtils.dpToPx(15), AppUtils.dpToPx(5));
        abRow.setGravity(Gravity.RIGHT);

        LinearLayout actionBar1 = new LinearLayout(context);
        actionBar1.setLayoutParams(llpBar);
        actionBar1.setClickable(true);
        actionBar1.setGravity(Gravity.CENTER);
        actionBar1.setBackground(context.getResources().getDrawable(R.drawable.selector_ll_block));

        LinearLayout actionBar2 = new LinearLayout(context);
        actionBar2.setLayoutParams(llpBar);
        actionBar2.setClickable(true);
        actionBar2.setGravity(Gravity.CENTER);
        actionBar2.setBackground(context.getResources().getDrawable(R.drawable.selector_ll_block));

        LinearLayout actionBar3 = new LinearLayout(context);
        actionBar3.setLayoutParams(llpBar);
        actionBar3.setClickable(true);
        actionBar3.setGravity(Gravity.CENTER);
        actionBar3.setBackground(context.getResources().getDrawable(R.drawable.selector_ll_block));

        LinearLayout ab1 = new LinearLayout(context);
        ab1.setLayoutParams(llpTool);

        LinearLayout ab2 = new LinearLayout(context);
        ab2.setLayoutParams(llpTool2);

        LinearLayout ab3 = new LinearLayout(context);
        ab3.setLayoutParams(llpTool2);

        ImageView icon1 = new ImageView(context);
        icon1.setLayoutParams(llpIcon);
        icon1.setImageDrawable(context.getResources().getDrawable(
                dark ? R.drawable.ab_ic_palette_white : R.drawable.ab_ic_palette));

        ImageView icon2 = new ImageView(context);
        icon2.setLayoutParams(llpIcon);
        icon2.setImageDrawable(context.getResources().getDrawable(
                dark ? R.drawable.ab_ic_note_outline_white : R.drawable.ab_ic_note_outline));

        ImageView icon3 = new ImageView(context);
        icon3.setLayoutParams(llpIcon);
        icon3.setImageDrawable(context.getResources().getDrawable(
                dark ? R.drawable.ab_ic_bookmark_white : R.drawable.ab_ic_bookmark));

        ab1.addView(icon1);
        actionBar1.addView(ab1);

        ab2.addView(icon2);
        actionBar2.addView(ab2);

        ab3.addView(icon3);
        actionBar3.addView(ab3);

        abRow.addView(actionBar1);
        abRow.addView(actionBar2);
        abRow.addView(actionBar3);

        return abRow;
    }

    /**
     * Runs on the UI thread after doInBackground and does nothing when pageList is null. Otherwise
     * it fills the progress texts from the snapshot fields and wires the checkbox and statistics
     * area. It then fades out the load container, attaches pageList, sets the background and
     * schedules the scroll restore.
     */
    protected void showStats(Integer step) {
        if (pageList != null) {
            TextView all_percent = (TextView) bottomContainer.findViewById(R.id.progress_all_text);
            TextView all_info = (TextView) bottomContainer.findViewById(R.id.progress_all_text_info);
            TextView book_percent = (TextView) bottomContainer.findViewById(R.id.progress_book_text);
            TextView book_info = (TextView) bottomContainer.findViewById(R.id.progress_book_text_info);
            TextView all_text = (TextView) bottomContainer.findViewById(R.id.all_text);
            TextView book_text = (TextView) bottomContainer.findViewById(R.id.book_text);

            View divider3 = bottomContainer.findViewById(R.id.progress_divider);
            divider3.setBackgroundColor(main.textColor);

            // Typefaces on these six texts are changed only when the regular face loaded.
            if (regularFont != null) {
                all_percent.setTypeface(boldFont);
                all_info.setTypeface(regularFont);
                book_percent.setTypeface(boldFont);
                book_info.setTypeface(regularFont);
                all_text.setTypeface(regularFont);
                book_text.setTypeface(regularFont);
            }

            all_percent.setTextColor(main.textColor);
            all_info.setTextColor(main.textColor);
            book_percent.setTextColor(main.textColor);
            book_info.setTextColor(main.textColor);
            all_text.setTextColor(main.textColor);
            book_text.setTextColor(main.textColor);
            //progress
            book_percent.setText(percentFormat.format(bookPercent) + "%");
            book_info.setText("(" + bookDone + "/" + bookTotal + ")");
            all_percent.setText(percentFormat.format(allPercent) + "%");
            all_info.setText("(" + readDone + "/" + totalCount + ")");

            LinearLayout stats = (LinearLayout) bottomContainer.findViewById(R.id.ll_stat);

            final LinearLayout content = (LinearLayout) container.findViewById(R.id.read_container);
            final LinearLayout chbox = (LinearLayout) bottomContainer.findViewById(R.id.ll_checkbox);
            ImageView chboxImg = (ImageView) bottomContainer.findViewById(R.id.img_checkbox);
            TextView chboxText = (TextView) bottomContainer.findViewById(R.id.text_checkbox);
            chboxText.setTypeface(regularFont);
            chboxText.setTextColor(main.textColor);

            chboxImg.setImageDrawable(!main.isDarkBackground ?
                    (main.appContext.getResources().getDrawable(R.drawable.btn_checkbox_chapter_xml)) :
                    (main.appContext.getResources().getDrawable(R.drawable.btn_checkbox_chapter_xml_white)));
            // The checkbox starts from the state read in doInBackground.
            if (checked) {
                chbox.setSelected(true);
            }
            // Toggling stores the new state and recomputes both progress lines of the study this
            // page shows.
            chbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    chbox.setSelected(!chbox.isSelected());
                    main.noteStore.setChecked(chbox.isSelected(), studyId, chapterId);
                    float updatedAllPercent = main.noteStore.getReadPercent(studyId, totalCount);
                    int updatedReadDone = main.noteStore.countRead(studyId, totalCount);
                    float updatedBookPercent = main.noteStore.getBookReadPercent(studyId, bookNumber, bookTotal);
                    int updatedBookDone = main.noteStore.countReadInBook(studyId, bookNumber, bookTotal);
                    //progress
                    book_percent.setText(percentFormat.format(updatedBookPercent) + "%");
                    book_info.setText("(" + updatedBookDone + "/" + bookTotal + ")");
                    all_percent.setText(percentFormat.format(updatedAllPercent) + "%");
                    all_info.setText("(" + updatedReadDone + "/" + totalCount + ")");

                    // Only checking, not unchecking, plays the move-up animation. The content view
                    // is shown and then hidden again after 1500 ms.
                    if (chbox.isSelected()) {
                        Animation upper = AnimationUtils.loadAnimation(context, R.anim.move_up_readden);
                        content.setAnimation(upper);
                        content.setVisibility(View.VISIBLE);
                        content.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                content.setVisibility(View.GONE);
                            }
                        }, 1500);
                    }
                }
            });

            stats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //go to statistics
                    PageActions.showStatistics();
                }
            });

            //replace screen
            Animation fout = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            // The fade-out animation is set now, and the container is hidden 500 ms later, after
            // the fade.
            loadContainer.setAnimation(fout);
            loadContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadContainer.setVisibility(View.GONE);
                }
            }, 500);

            // Attaching here puts the list built in doInBackground into the view tree.
            textContainer.addView(pageList);

            bottomContainer.setVisibility(View.VISIBLE);

            LinearLayout bg = (LinearLayout) container.findViewById(R.id.sv_layout);

            // A drawable whose bitmap has been recycled cannot be drawn, so it is rebuilt from the
            // preferences before being set.
            if (main.backgroundDrawable != null) {
                if (main.backgroundDrawable.getBitmap() != null && main.backgroundDrawable.getBitmap().isRecycled()) {
                    createBackground();
                }
            }

            bg.setBackground(main.backgroundDrawable);

            //bring scroll
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a 25 ms delay, when this page is the saved one and a verse index is
                    // stored, it scrolls so that verse's row sits at the top, offset by the header
                    // height. For example, index 7 finds id 50007. The index is reset to -1 even
                    // when the page view or row is not found, so the jump is tried only once.
                    if (AppPrefs.recUid == chapterId && AppPrefs.lastVerseIndex != -1) {
                        View activePaper = main.pageAdapter.getPageView((int) chapterId);

                        if (activePaper != null) {
                            ScrollView scrollView = (ScrollView) activePaper.findViewById(R.id.sv);
                            LinearLayout headerLayout = (LinearLayout) activePaper.findViewById(R.id.header_layout);

                            if (scrollView != null) {
                                LinearLayout selectedPage = (LinearLayout)
                                        scrollView.findViewById(AppPrefs.lastVerseIndex + 50000);

                                if (selectedPage != null) {
                                    scrollView.setScrollY(selectedPage.getTop() + headerLayout.getHeight());
                                }
                            }
                        }
                        //clear used data
                        AppPrefs.lastVerseIndex = -1;
                    }
                }
            }, 25);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Passes doInBackground's result to showStats on the UI thread.
        showStats(result);
    }

    @Override
    protected void onProgressUpdate(Integer... step) {
        // Progress updates are forwarded to onProgressUpdated, an empty protected method that
        // subclasses can override.
        onProgressUpdated(step);
    }

    protected void onProgressUpdated(Integer... step) {

    }

    /**
     * Rebuilds the shared background from the drawable resource named by the background preference
     * plus "_x". It applies brightness and contrast, then saturation offset by 100, then hue
     * rotation, and tiles the result in both directions.
     */
    protected void createBackground() {
        Bitmap originDrawable = BitmapFactory.decodeResource(context.getResources(),
                context.getResources().getIdentifier("drawable/" + AppPrefs.background + "_x",
                        null, context.getPackageName()));

        Bitmap res = AppUtils.rotateHue(AppUtils.adjustSaturation(AppUtils.adjustBrightnessContrast(originDrawable,
                AppPrefs.backgroundContrast, AppPrefs.backgroundBrightness),
                AppPrefs.backgroundSaturation + 100), AppPrefs.backgroundHue);

        main.backgroundDrawable = new BitmapDrawable(res);
        main.backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }


    /**
     * Only stores its arguments. The view lookups wait for onPreExecute, so the container must
     * hold the expected layout by the time the task is executed.
     */
    ImageLoadTask(Context cntCurrent, FrameLayout contCurrent, long studyUid, long chapterUid) {
        context = cntCurrent;
        container = contCurrent;
        studyId = studyUid;
        chapterId = chapterUid;
    }
}
