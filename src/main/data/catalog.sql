-- Bible catalogue, built into src/main/res/raw/databases_v2 by build.py.
-- BookDatabase.loadBooks reads the first 15 columns by position and orders by localization, local_order.
-- title_count is the row count of b_titles in the bible file (BibleDatabase.findDatabaseFile checks it);
-- root_id is the _id of the bible's root title; chunks is the number of raw_db_<path>_<i> resources
-- (0 = downloaded from the server as /restricted/<db_key>).
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE databases (
	_id INTEGER PRIMARY KEY,
	name TEXT,
	abbreviation TEXT,
	path TEXT,
	info TEXT,
	db_key TEXT,
	title_count INTEGER,
	root_id INTEGER,
	file_name TEXT,
	language TEXT,
	downloaded INTEGER,
	selected INTEGER,
	version TEXT,
	right_aligned INTEGER,
	chunks INTEGER,
	localization TEXT,
	local_order INTEGER
);
INSERT INTO databases VALUES (1, 'Sample Bible', 'ASV', 'ASV', 'Bundled sample bible',
	'pearbible_asv.db', 17, 100, 'pearbible_asv.db', 'EN', 0, 0, '1', 0, 2, 'EN', 1);
INSERT INTO databases VALUES (2, 'Sample Download Bible', 'DEMO', 'DEMO', 'Sample bible served for download',
	'pearbible_en_demo.db', 15, 200, 'pearbible_en_demo.db', 'EN', 0, 0, '1', 0, 0, 'EN', 2);
PRAGMA user_version = 3;
