#!/usr/bin/env python3
"""Writes the placeholder PNGs in ../res/drawable: one plain solid shape per image (zlib + struct, no art).
Run: python3 make_art.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "res", "drawable")


def png(name, w, h, rgba, shape="square"):
    r, g, b, a = rgba
    rows = []
    cx, cy, rad = (w - 1) / 2.0, (h - 1) / 2.0, min(w, h) / 2.0
    for y in range(h):
        row = bytearray(b"\x00")
        for x in range(w):
            inside = shape == "square" or (x - cx) ** 2 + (y - cy) ** 2 <= rad * rad
            row += bytes((r, g, b, a)) if inside else b"\x00\x00\x00\x00"
        rows.append(bytes(row))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b"")
    with open(os.path.join(OUT, name + ".png"), "wb") as f:
        f.write(data)


def hexc(s, a=255):
    return (int(s[0:2], 16), int(s[2:4], 16), int(s[4:6], 16), a)


# Icons: 48x48 dots. "_white"/"_dark" variants are light for dark backgrounds; the others are dark for light ones.
ICONS = {
    # action row and verse marks
    "ab_ic_bookmark": "1565C0", "ab_ic_bookmark_white": "BBDEFB", "ab_ic_bookmark_fill": "D81B60",
    "ab_ic_note_outline": "2E7D32", "ab_ic_note_outline_white": "C8E6C9", "ab_ic_note_fill": "F9A825",
    "ab_ic_palette": "6A1B9A", "ab_ic_palette_white": "E1BEE7",
    "sticker_small": "8D6E63", "sticker_small_white": "FFE0B2",
    # search and menus
    "chevron_up": "00838F", "chevron_down": "4E342E",
    "ic_action_accept": "43A047", "ic_action_cancel": "E53935", "ic_action_cloud": "039BE5", "ic_action_search": "546E7A",
    "ic_arrow_upward_black": "37474F", "ic_arrow_downward_black": "5D4037", "ic_bookmark_black": "AD1457",
    "ic_description_black": "283593", "ic_error_outline_black": "C62828", "ic_subdirectory_arrow_left_black": "00695C",
    "ic_toc_black": "4527A0", "ic_menu_book_list": "EF6C00", "ic_menu_set_as": "1B5E20", "ic_rewarded_mono": "FFB300",
    "img_arrow_back": "3E2723", "img_quick_bookmark": "D81B60",
    # literal ids (pinned in values/public.xml): headline marks, book level (viewMode != 2)
    "ic_headline_book": "9E9E9E", "ic_headline_book_locked": "B71C1C", "ic_headline_book_read": "2E7D32",
    "ic_headline_book_read_locked": "827717",
    "ic_headline_book_sel": "FFFFFF", "ic_headline_book_sel_locked": "FF8A80", "ic_headline_book_sel_read": "B9F6CA",
    "ic_headline_book_sel_read_locked": "F4FF81",
    # headline marks, chapter level (viewMode == 2)
    "ic_headline_chapter": "757575", "ic_headline_chapter_locked": "880E4F", "ic_headline_chapter_read": "1B5E20",
    "ic_headline_chapter_read_locked": "E65100",
    "ic_headline_chapter_sel": "EEEEEE", "ic_headline_chapter_sel_locked": "F48FB1", "ic_headline_chapter_sel_read": "A5D6A7",
    "ic_headline_chapter_sel_read_locked": "FFCC80",
    "ic_headline_read_sel": "00E676",
    # page bottom bar (light = dark icon for light backgrounds, dark = light icon for dark backgrounds)
    "ic_page_reward_light": "F57F17", "ic_page_reward_dark": "FFF59D",
    "ic_page_buy_light": "1B5E20", "ic_page_buy_dark": "A5D6A7",
    "ic_page_lock_light": "B71C1C", "ic_page_lock_dark": "FF8A80",
    "ic_page_unlock_light": "0D47A1", "ic_page_unlock_dark": "90CAF9",
    "ic_page_menu_light": "263238", "ic_page_menu_dark": "ECEFF1",
    # font row mark
    "ic_font_selected": "00C853",
    # drawer items
    "ic_drawer_bible": "6D4C41", "ic_drawer_compass": "00897B", "ic_drawer_cross": "3949AB", "ic_drawer_buy": "43A047",
    "ic_drawer_settings": "546E7A", "ic_drawer_engine": "8E24AA", "ic_drawer_copy": "F4511E", "ic_drawer_storage": "FDD835",
    "ic_drawer_font": "1E88E5", "ic_drawer_rewarded": "FFB300", "ic_drawer_multiverse": "D81B60", "ic_drawer_text": "00ACC1",
    # notification small icon (white, as the system expects)
    "ic_notify_sale": "FFFFFF",
}

# Background tiles "<value>_x", one plain colour each (dark ones for the dark themes).
TILES = {
    "old_paper_01_x": "F3E5C4", "canvas_01_x": "EDE7DA", "canvas_05_x": "3E3A33", "night_01_x": "1C1F26",
    "cold_wall_01_x": "2F3B45", "leather_02_x": "4A2C1C", "linen_01_x": "F7F4EC", "linen_02_x": "EADFC8",
    "linen_03_x": "DCDCD6", "wool_01_x": "FAFAF7", "wool_02_x": "E9DCBE", "wool_03_x": "D6E2EE",
}

if __name__ == "__main__":
    for n, c in ICONS.items():
        png(n, 48, 48, hexc(c), "circle")
    for n, c in TILES.items():
        png(n, 16, 16, hexc(c))
    png("bk_verse", 1000, 750, hexc("FBF3E0"))   # share image background
    png("qr_128", 128, 128, hexc("212121"))      # placeholder where the QR code is drawn
