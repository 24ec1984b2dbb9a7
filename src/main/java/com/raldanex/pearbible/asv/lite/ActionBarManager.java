/*
 * Static helpers that drive the custom action bar and the verse-selection state of the reader
 * page. Verse rows are found on the current page view, which main.pageAdapter returns for
 * AppPrefs.recUid, by probing ids from 50000 upward; the unselect, top-verse, selected-verse and
 * bookmark helpers all use these ids. A shared static count of selected verses decides which of
 * three bar layouts updateActionBar shows, so callers change the count through
 * changeSelectionCount or resetSelection before asking for a refresh. The bar is inflated into the
 * static container, which must be set before updateActionBar runs, and each layout's buttons hand
 * work to bookmark, copy, share, palette and drawer actions.
 */
package com.raldanex.pearbible.asv.lite;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.core.AppPrefs;
import app.core.BillingManager;
import app.core.JustifiedTextView;

public abstract class ActionBarManager extends main {

	/**
	 * Number of verses currently selected; only changeSelectionCount and resetSelection change it,
	 * and a value above zero puts the bar into select mode. It is not clamped, so a value below
	 * zero is treated by updateActionBar like zero. The container field below holds the inflated
	 * bar, whose single child's tag tells updateActionBar which layout is showing.
	 */
	private static int selectionCount = 0;
	//----------------------------------------------------------------------------------------------------------------------
	public static LinearLayout container;


	//----------------------------------------------------------------------------------------------------------------------
	private enum ActionBarMode { INHOME, INBIBLE, INSELECT }	

	//----------------------------------------------------------------------------------------------------------------------
	static class SelectedVerse {
		/**
		 * Text read from the selected verse's text view.
		 */
		String text;
		/**
		 * One-based verse number as a string, the row index plus one, so row 50000 gives "1".
		 */
		String verseNumber;
	}


	
	//----------------------------------------------------------------------------------------------------------------------
	private static void onSelectionChanged() {
	}
	//----------------------------------------------------------------------------------------------------------------------
	public static void resetSelection() {
		// Clears only the count; hideSelectedVerses does the visual unselect and calls this itself
		// at the end.
		selectionCount = 0;
		onSelectionChanged();
    }
	//----------------------------------------------------------------------------------------------------------------------
	// Verse rows have ids starting at 50000; the row's action row has the same id plus 10000.
	public static void hideSelectedVerses() {

    	// Page view of the current title; if none is built there is nothing to unselect, but the
    	// count is still cleared.
    	View currentBookView = main.pageAdapter.getPageView((int)AppPrefs.recUid);
    	if (currentBookView == null) {
    		resetSelection();
    		return;
    	}
		// Scans rows 50000, 50001 and so on until an id is missing, with a hard stop after index
		// 250, so at most 251 rows are checked.
		int count = 0;
		while (true) {
			LinearLayout linearLayoutVerse = (LinearLayout)currentBookView.findViewById(50000 + count);
			if (linearLayoutVerse == null)
				break;	

			// The first child of a verse row carries the selection flag; rows that are not
			// selected are left untouched.
			LinearLayout linearLayoutVerseText = (LinearLayout)linearLayoutVerse.getChildAt(0);
			if (linearLayoutVerseText != null) {
				
				if (linearLayoutVerseText.isSelected()) {
					linearLayoutVerseText.setSelected(false);

					// The action row's id is the row id plus 10000, so the row 50002 hides the
					// action row 60002.
					final LinearLayout actionRow = (LinearLayout)currentBookView.findViewById(linearLayoutVerse.getId()+10000);

					Animation animation;
					// The action row slides up while becoming invisible, and after 300 ms it is
					// set to GONE so it stops taking layout space once the animation has run.
					animation = AnimationUtils.loadAnimation(main.appContext, R.anim.move_up_50dp);
					actionRow.setAnimation(animation);
					actionRow.setVisibility(View.INVISIBLE);

					actionRow.postDelayed(new Runnable() { 
						public void run() {
							actionRow.setVisibility(View.GONE);
						} } , 300);
				}
			}
			
			count++;
			if (count > 250)
				break;
		}	

		
		// Reset after the loop so the count matches the views that were just unselected.
		resetSelection();
		
	}
	//----------------------------------------------------------------------------------------------------------------------
	public static boolean jumpToBookmark() {
        // Looks up the quick bookmark of the current book; -1 means there is none, and the method
        // then returns false so the caller can show a message.
        long verseId = main.noteStore.findBookmark(main.currentBook.id);
        if (verseId != -1) {
        	BackupHelper.Bookmark result = main.noteStore.getBookmark(verseId);
			
			// Bookmark on the page already shown: only scroll, to the top of the row with id
			// verseIndex + 50000, so index 4 scrolls to row 50004.
			if (AppPrefs.recUid == result.recUid) {
		    	View currentBookView = main.pageAdapter.getPageView((int)AppPrefs.recUid);
		    	if (currentBookView != null) {
					ScrollView sv = (ScrollView)currentBookView.findViewById(R.id.sv);
					if (sv != null) {
						LinearLayout linearLayoutVerse = (LinearLayout)sv.findViewById(result.verseIndex + 50000);	
						if (linearLayoutVerse != null) {
							sv.setScrollY(linearLayoutVerse.getTop());
						}
					}
		    		
		    	}
			}
			else {
		    	// Bookmark on another title: the last verse index is cleared first and set again
		    	// only on the depth-3 path.
		    	AppPrefs.lastVerseIndex = -1;
				// viewMode takes the title's depth from the book store; at depth 3 the pager moves
				// to the page whose verseIds entry matches the title, at other depths the headline
				// list selects the title instead.
				main.viewMode = main.bookStore.getDepth(result.recUid);
				AppPrefs.recUid = result.recUid;
				if (main.viewMode == 3) {
					AppPrefs.lastVerseIndex = result.verseIndex;
					
					// If the title is not in verseIds, no page is shown and only the refresh below
					// runs.
					for (int count = 0; count < main.verseIds.length; count++) {
						if (main.verseIds[count] == AppPrefs.recUid) {
							main.pager.setCurrentItem(count, false);
							break;
						}
					}
				}
				else {
					main.headlineList.setSelection(main.bookStore.getTitleIndex(result.recUid));
				}
				
				// Runs in both depth branches so the views follow the new viewMode.
				main.updateVisibility(false);				
			}
			
			// True means a bookmark existed, even when no scroll happened because a view or row
			// was missing.
			return true;
		}
        
        return false;  	
	}

	
	//----------------------------------------------------------------------------------------------------------------------
	public static int getSelectionCount() {
		return selectionCount;
	}
	//----------------------------------------------------------------------------------------------------------------------
	public static int getTopVerseIndex() {

    	// Returns the index of the first verse row whose bottom, shifted by the header height,
    	// reaches the scroll offset, or -1.
    	int result = -1;
		View currentBookView = main.pageAdapter.getPageView((int)AppPrefs.recUid);
		if (currentBookView != null)	{			
			ScrollView sv = (ScrollView)currentBookView.findViewById(R.id.sv);
			LinearLayout llHeader = (LinearLayout)currentBookView.findViewById(R.id.header_layout);
			if ((sv != null) && (llHeader != null)) {
				// The header height is added to each row's bottom before comparing with scrollY;
				// for scrollY 900, header 200 and a row at y 600 with height 150, 600 + 150 + 200
				// = 950 >= 900, so that row is the top one.
				int headerHeight = llHeader.getHeight();
				
				int count = 0;
				while (true) {
					LinearLayout linearLayoutVerse = (LinearLayout)currentBookView.findViewById(50000 + count);
					
					// A missing row does not end this scan; counting goes on to index 250 and then
					// -1 is returned.
					if ((linearLayoutVerse != null) && ((linearLayoutVerse.getY() + linearLayoutVerse.getHeight() + headerHeight) >= sv.getScrollY())) {
						
						// Index 0 is reported as -1, so the first verse and no match give the same
						// result.
						if (count == 0)
							result = -1;
						else
							result = count;
						
						return result;
					}
						
					count++;
					if (count > 250)
						break;
				}		
		    }
		}

		return result;
	}
	//----------------------------------------------------------------------------------------------------------------------
	public static ArrayList getSelectedVerses() {
		// Collects the selected verses of the current page in row order; the list is empty when
		// none are selected.
		ArrayList <ActionBarManager.SelectedVerse> selectedVerseArr = new ArrayList();
		
    	View currentBookView = main.pageAdapter.getPageView((int)AppPrefs.recUid);
		int count = 0;
		while (true) {
			LinearLayout linearLayoutVerse = (LinearLayout)currentBookView.findViewById(50000 + count);
			if (linearLayoutVerse == null)
				break;	

			LinearLayout linearLayoutVerseText = (LinearLayout)linearLayoutVerse.getChildAt(0);
			if (linearLayoutVerseText != null) {
				
				if (linearLayoutVerseText.isSelected()) {
					JustifiedTextView text;
					// In right-to-left books the text view is child 0 of the selected layout,
					// otherwise child 2.
					if (main.currentBook != null && AppPrefs.recUid != -1 && main.currentBook.isRtl)
						text = (JustifiedTextView)linearLayoutVerseText.getChildAt(0);
					else
						text = (JustifiedTextView)linearLayoutVerseText.getChildAt(2);
					
					ActionBarManager.SelectedVerse selectedVerse = new ActionBarManager.SelectedVerse();
					selectedVerse.text = "";
					selectedVerse.text = new String(text.getText().toString());
					// Row index 0 is verse 1, so the number is count + 1.
					selectedVerse.verseNumber = Integer.toString(count+1);
					selectedVerseArr.add(selectedVerse);
				}
			}
			
			count++;
			if (count > 250)
				break;
		}		
		
		return selectedVerseArr;
	}
	//----------------------------------------------------------------------------------------------------------------------
	public static void changeSelectionCount(boolean increase) {
		
		// Adds or removes exactly one; the value has no bounds, so the caller must keep it in step
		// with the selected rows.
		selectionCount = increase ? (selectionCount + 1) : (selectionCount - 1);
		onSelectionChanged();
    }
	//----------------------------------------------------------------------------------------------------------------------
	public static void updateActionBar(boolean makeAction) {
		LayoutInflater inflater = (LayoutInflater)main.appContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Target mode: any selection wins, then viewMode -1 gives the home bar and every other
		// value the reader bar.
		ActionBarMode mode = (selectionCount > 0) ? ActionBarMode.INSELECT : (main.viewMode == -1) ? ActionBarMode.INHOME : ActionBarMode.INBIBLE;
		ActionBarMode currentMode = null;
		// The shown layout's tag records its mode, so the bar is rebuilt only when the mode
		// changes; an empty container leaves currentMode null, which never equals the target.
		if (container.getChildCount() > 0) {
			String tag = (String)container.getChildAt(0).getTag();
			currentMode = tag.equals("INBIBLE") ? ActionBarMode.INBIBLE : tag.equals("INHOME") ? ActionBarMode.INHOME : ActionBarMode.INSELECT;
		}

		if (mode != currentMode) {
			// The old bar is dropped before inflating, so the container holds at most one child,
			// the one whose tag is read above.
			container.removeAllViews();

			LinearLayout actionBar = null;
			switch (mode) {
				case INHOME:
					// The home bar is built, but the container stays hidden in this mode.
					container.setVisibility(View.GONE);

					actionBar = (LinearLayout)inflater.inflate(R.layout.action_bar_custom_home, null);
					actionBar.setTag("INHOME");

					View tvBuy = actionBar.findViewById(R.id.ab_ll_buy);
					View tvHome = actionBar.findViewById(R.id.ab_ll_home);
					View tvMyBookmarks = actionBar.findViewById(R.id.ab_ll_menu_left);

					tvBuy.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The cast needs appContext to be an Activity.
								BillingManager.showBuyDialog((Activity) main.appContext);
							}
						}
					);

					tvHome.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								PageActions.showRatePromo(main.appContext, true);
							}
						}
					);

					tvMyBookmarks.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								AppSettings.drawerLayout.openDrawer(Gravity.LEFT, true);
							}
						}
					);

					break;

				case INBIBLE:
					{
						actionBar = (LinearLayout)inflater.inflate(R.layout.action_bar_custom_default, null);
						if (main.currentBook != null && AppPrefs.recUid != -1) {
							actionBar = (LinearLayout)inflater.inflate(R.layout.action_bar_custom_default, null);
						}


						actionBar.setTag("INBIBLE");

						final View tvBack = actionBar.findViewById(R.id.ab_ll_back);
						final View tvBookmarks = actionBar.findViewById(R.id.ab_ll_bookmarks);

						final View tvMyNotes = actionBar.findViewById(R.id.ab_ll_menu);

						// Long press on back opens the home menu; a plain click reloads the
						// headline list.
						tvBack.setOnLongClickListener(
							new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View view) {
									PageActions.showHomeMenu(main.appContext);
									return true;
								}
							}
						);
						tvBack.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									main.reloadHeadlines();
								}
							}
						);

						tvBookmarks.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Jumps to the quick bookmark and shows a toast when the book
									// has none.
									boolean jumped = ActionBarManager.jumpToBookmark();
									if (jumped == false) {
										Toast.makeText(main.appContext, main.appContext.getResources().getString(R.string.app_no_quick_bookmark), Toast.LENGTH_SHORT).show();
									}
								}
							}
						);

						tvBookmarks.setOnLongClickListener(
							new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View view) {
									PageActions.showBookmarkList(main.appContext);
									// The long press is consumed, so the click listener does not
									// also run on release.
									return true;
								}
							}
						);

						tvMyNotes.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppSettings.drawerLayout.openDrawer(Gravity.LEFT, true);
								}
							}
						);

						break;
					}

				case INSELECT:
					{
						actionBar = (LinearLayout)inflater.inflate(R.layout.action_bar_custom_select_mode, null);
						if (main.currentBook != null && AppPrefs.recUid != -1) {
							actionBar = (LinearLayout)inflater.inflate(R.layout.action_bar_custom_select_mode, null);
						}


						actionBar.setTag("INSELECT");

						final View tvBack = actionBar.findViewById(R.id.ab_ll_back);
						final View tvShare = actionBar.findViewById(R.id.ab_ll_share);
						View tvCopy = actionBar.findViewById(R.id.ab_ll_copy);
						View tvFill = actionBar.findViewById(R.id.ab_ll_fill);
						final View tvMyNotes = actionBar.findViewById(R.id.ab_ll_menu_left);

						// Clears the count first, then unselects the rows and rebuilds the bar,
						// which leaves select mode because the count is now zero.
						tvBack.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									resetSelection();
									hideSelectedVerses();
									updateActionBar(false);
								}
							}
						);

						tvCopy.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// The page's title and its parent title make the reference;
									// without a title no parent is looked up and no reference line
									// is added.
									BibleDatabase.TitleRow titleRow = main.bookStore.getTitle(AppPrefs.recUid);
									BibleDatabase.TitleRow parentTitleRow = null;
									if (titleRow != null)
										parentTitleRow = main.bookStore.getTitle(titleRow.parentId);

									String text = "";
									String verseNumbers = "";
									// Verse texts are joined one per line and their numbers
									// collect as "3,4," in row order.
									ArrayList verseArr = getSelectedVerses();
									if (verseArr != null) {
										for (int count = 0; count < verseArr.size(); count++) {
											if (((SelectedVerse) verseArr.get(count)).text != null) {
												text += ((SelectedVerse) verseArr.get(count)).text;
												text += "\n";
												verseNumbers += ((SelectedVerse) verseArr.get(count)).verseNumber + ",";
											}
										}
									}
									// Drops the trailing comma, so "3,4," becomes "3,4".
									verseNumbers = verseNumbers.substring(0, verseNumbers.length() - 1);

									// Builds a reference in the form "parent - title:3,4" below
									// the copied verse text, when the page and its parent have
									// titles.
									if (parentTitleRow != null)
										text += "\n" + parentTitleRow.name + " - " + titleRow.name + ":" + verseNumbers;
									// Every copy ends with a line built from the share string with
									// its first ", " removed, the app name and the app's store
									// page address.
									text += "\n\n".concat(main.appContext.getResources().getString(R.string.app_message_widget_share_part).replaceFirst(", ", "")).concat(" ").concat(main.appContext.getResources().getString(R.string.app_name)).concat(", https://play.google.com/store/apps/details?id=com.raldanex.pearbible.asv.lite");

									AppUtils.copyToClipboard(main.appContext, text);

									Toast.makeText(main.appContext, R.string.app_message_widget_verse_copy, Toast.LENGTH_SHORT).show();
								}
							}
						);

						tvMyNotes.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppSettings.drawerLayout.openDrawer(Gravity.LEFT, true);
								}
							}
						);


						tvShare.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Share builds the same text and number list as copy but keeps
									// the trailing comma, and hands the parts to shareVerse only
									// when the parent title exists.
									BibleDatabase.TitleRow titleRow = main.bookStore.getTitle(AppPrefs.recUid);
									BibleDatabase.TitleRow parentTitleRow = null;
									if (titleRow != null)
										parentTitleRow = main.bookStore.getTitle(titleRow.parentId);

									String text = "";
									String verseNumbers = "";
									ArrayList verseArr = getSelectedVerses();
									if (verseArr != null) {
										for (int count = 0; count < verseArr.size(); count++) {
											if (((SelectedVerse) verseArr.get(count)).text != null) {
												text += ((SelectedVerse) verseArr.get(count)).text;
												text += "\n";
												verseNumbers += ((SelectedVerse) verseArr.get(count)).verseNumber + ",";
											}
										}
									}

									if (parentTitleRow != null)
										AppUtils.shareVerse(main.appContext, parentTitleRow.name, titleRow.name, verseNumbers, text);
								}
							}
						);

						tvFill.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Opens the palette dialog for the current book and title,
									// with -1 and null for the remaining arguments.
									PageActions.showPaletteDialog(main.appContext, main.currentBook.id, AppPrefs.recUid, -1, null);
								}
							}
						);


						break;
					}
			}


			// A fade-in runs when entering or leaving select mode; switches between the home and
			// reader bars have none.
			if (mode == ActionBarMode.INSELECT) {
				Animation animation;
				animation = AnimationUtils.loadAnimation(main.appContext, R.anim.fade_in);
				container.setAnimation(animation);
			}

			if (currentMode == ActionBarMode.INSELECT) {
				Animation animation;
				animation = AnimationUtils.loadAnimation(main.appContext, R.anim.fade_in);
				container.setAnimation(animation);
			}

			// Each case sets actionBar, so the new layout becomes the container's only child.
			if (actionBar != null)
				container.addView(actionBar);	
		}
		
		
		
		// This part runs on every call, even when the layout was kept, so titles and icons follow
		// the current page.
		if (mode == ActionBarMode.INBIBLE) {
			
			// At depth 3 the reader bar is hidden; at other depths it gets its gradient and icons.
			if (main.viewMode == 3)
				container.setVisibility(View.GONE);
			else {
				AppUtils.applyGradientBackground(container.getChildAt(0), main.appContext.getResources().getColor(R.color.main_bk_start3), main.appContext.getResources().getColor(R.color.white_color));
			
				// The back arrow image is set only when a book and a title are open.
				if (main.currentBook != null && AppPrefs.recUid != -1) {
					ImageView imageBack = (ImageView)container.getChildAt(0).findViewById(R.id.image_back);
					imageBack.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.img_arrow_back));
				}


				ImageView imageBookmarks = (ImageView)container.getChildAt(0).findViewById(R.id.image_bookmarks);
				imageBookmarks.setImageDrawable(main.appContext.getResources().getDrawable(R.drawable.img_quick_bookmark));
			}

			TextView textParent = (TextView)container.getChildAt(0).findViewById(R.id.textParent);
			TextView textCurrent = (TextView)container.getChildAt(0).findViewById(R.id.textCurrent);
			
			// Shows the current title's name, and the parent's name when a parent exists,
			// otherwise the parent field is hidden.
			BibleDatabase.TitleRow tr = main.bookStore.getTitle(AppPrefs.recUid);
			if (tr != null) {
				textCurrent.setText(tr.name);
				tr = main.bookStore.getTitle(tr.parentId);
				if (tr != null) {
					textParent.setVisibility(View.VISIBLE);
					textParent.setText(tr.name);
				}
				else {
					textParent.setVisibility(View.GONE);
				}
			}

			// The bar is shown again only outside depth 3, matching the hide above.
			if (main.viewMode != 3) {
				if (container.getVisibility() == View.GONE) {
					container.setVisibility(View.VISIBLE);
				}
			}
		}
		else if (mode == ActionBarMode.INHOME) {
			container.setVisibility(View.GONE);
		}
		else if (mode == ActionBarMode.INSELECT) {
			// Select mode always shows the bar, even at depth 3 where the reader bar is hidden.
			if (container.getVisibility() == View.GONE) {
				container.setVisibility(View.VISIBLE);
			}
		}
    }

}
