#!/usr/bin/env python3
# Rebuilds the sample data binaries from the .sql files beside this script (run by hand from
# anywhere; the results are committed):
#   src/main/res/raw/databases_v2            catalogue (catalog.sql, user_version 3)
#   src/main/res/raw/raw_db_asv_0..N-1       bundled bible pearbible_asv.db cut into N byte chunks
#   src/main/res/raw/img_v2                  empty SQLite file
#   stubs/www/restricted/pearbible_en_demo.db    bible served for download
#   stubs/www/restricted/images/*.png        placeholder images named by cross/asv_cross.txt
import glob, os, sqlite3, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.normpath(os.path.join(HERE, "..", "..", ".."))
RAW = os.path.join(ROOT, "src", "main", "res", "raw")
WWW = os.path.join(ROOT, "stubs", "www", "restricted")


def build_db(sql_name, out_path):
    if os.path.exists(out_path):
        os.remove(out_path)
    db = sqlite3.connect(out_path)
    with open(os.path.join(HERE, sql_name)) as f:
        db.executescript(f.read())
    db.commit()
    db.execute("VACUUM")
    db.close()


def check_bible(path, key):
    # the catalogue's title_count and root_id must match the file (findDatabaseFile, getGrandchildIds)
    cat = sqlite3.connect(os.path.join(RAW, "databases_v2"))
    count, root = cat.execute("SELECT title_count, root_id FROM databases WHERE db_key=?", (key,)).fetchone()
    cat.close()
    db = sqlite3.connect(path)
    assert db.execute("SELECT COUNT(*) FROM b_titles").fetchone()[0] == count, key
    assert db.execute("SELECT parent_id FROM b_titles WHERE _id=?", (root,)).fetchone()[0] == -1, key
    db.close()


def png(path, w, h, rgb):
    rows = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


os.makedirs(RAW, exist_ok=True)
os.makedirs(os.path.join(WWW, "images"), exist_ok=True)

build_db("catalog.sql", os.path.join(RAW, "databases_v2"))

# bundled bible: cut into as many chunks as the catalogue's chunks column says
tmp = os.path.join(HERE, "pearbible_asv.db")
build_db("bible_asv.sql", tmp)
check_bible(tmp, "pearbible_asv.db")
cat = sqlite3.connect(os.path.join(RAW, "databases_v2"))
path, chunks = cat.execute("SELECT path, chunks FROM databases WHERE db_key='pearbible_asv.db'").fetchone()
cat.close()
with open(tmp, "rb") as f:
    data = f.read()
os.remove(tmp)
for old in glob.glob(os.path.join(RAW, "raw_db_%s_*" % path.lower())):
    os.remove(old)
size = -(-len(data) // chunks)
for i in range(chunks):
    with open(os.path.join(RAW, "raw_db_%s_%d" % (path.lower(), i)), "wb") as f:
        f.write(data[i * size:(i + 1) * size])

demo = os.path.join(WWW, "pearbible_en_demo.db")
build_db("bible_en_demo.sql", demo)
check_bible(demo, "pearbible_en_demo.db")

# image database: nothing queries it, so it holds no table
img = os.path.join(RAW, "img_v2")
if os.path.exists(img):
    os.remove(img)
db = sqlite3.connect(img)
db.executescript("CREATE TABLE t (x); DROP TABLE t; VACUUM;")
db.close()

png(os.path.join(WWW, "images", "cross_icon.png"), 48, 48, (60, 120, 200))
for i, rgb in enumerate([(200, 80, 60), (60, 160, 90), (150, 90, 170)], 1):
    png(os.path.join(WWW, "images", "cross_screen%d.png" % i), 90, 160, rgb)
png(os.path.join(WWW, "images", "alert.png"), 64, 64, (220, 180, 40))
