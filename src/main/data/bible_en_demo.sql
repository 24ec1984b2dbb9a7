-- Sample bible pearbible_en_demo.db, served by the stub server at /restricted/pearbible_en_demo.db.
-- Same layout as bible_asv.sql; root 200. The texts are the project's own placeholder sentences.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE b_titles (_id INTEGER PRIMARY KEY, parent_id INTEGER, order_id INTEGER, name TEXT,
	description TEXT, author TEXT, time TEXT, readFlag INTEGER DEFAULT 0);
CREATE TABLE b_texts (_id INTEGER PRIMARY KEY, text TEXT);

INSERT INTO b_titles VALUES (200, -1, 0, 'Sample Download Bible', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (1, 200, 0, 'Old Testament', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (2, 200, 1, 'New Testament', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (3, 1, 0, 'Psalms', 'Sample songs of the morning and the evening.', 'Sample author', 'Sample era one', 0);
INSERT INTO b_titles VALUES (4, 1, 1, 'Proverbs', 'Sample sayings about work and rest.', 'Sample author', 'Sample era one', 0);
INSERT INTO b_titles VALUES (5, 2, 0, 'Luke', 'A sample account of a journey along a river.', 'Sample author', 'Sample era two', 0);
INSERT INTO b_titles VALUES (6, 2, 1, 'Acts', 'Sample deeds of a small company of friends.', 'Sample author', 'Sample era two', 0);
INSERT INTO b_titles VALUES (7, 3, 0, 'Chapter 1', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (8, 3, 1, 'Chapter 2', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (9, 4, 0, 'Chapter 1', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (10, 4, 1, 'Chapter 2', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (11, 5, 0, 'Chapter 1', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (12, 5, 1, 'Chapter 2', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (13, 6, 0, 'Chapter 1', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (14, 6, 1, 'Chapter 2', NULL, NULL, NULL, 0);

INSERT INTO b_texts VALUES (7,
	'<div><span>1:1</span> Sing in the morning when the river shines with light.</div>' ||
	'<div><span>1:2</span> Sing at noon when the shade is cool beneath the trees.</div>' ||
	'<div><span>1:3</span> Sing in the evening when the birds return to their nests.</div>' ||
	'<div><span>1:4</span> Sing at night and rest in peace.</div>');
INSERT INTO b_texts VALUES (8,
	'<div><span>2:1</span> The hills are quiet and the valleys are green.</div>' ||
	'<div><span>2:2</span> A bellflower opens beside the stone wall.</div>' ||
	'<div><span>2:3</span> The river runs on to the distant sea.</div>' ||
	'<div><span>2:4</span> The shepherd counts his flock and finds none missing.</div>' ||
	'<div><span>2:5</span> Give thanks for a calm and simple day.</div>');
INSERT INTO b_texts VALUES (9,
	'<div><span>1:1</span> The busy hand gathers grain before the winter.</div>' ||
	'<div><span>1:2</span> A calm reply cools a hot temper.</div>' ||
	'<div><span>1:3</span> A small house at peace is better than a large house at war with itself.</div>' ||
	'<div><span>1:4</span> Whoever digs a well by the river will never lack water.</div>' ||
	'<div><span>1:5</span> Rest after labour is sweet.</div>');
INSERT INTO b_texts VALUES (10,
	'<div><span>2:1</span> Listen before you speak, and speak with care.</div>' ||
	'<div><span>2:2</span> A good friend is worth more than silver.</div>' ||
	'<div><span>2:3</span> The lazy sleeper wakes to an empty table.</div>' ||
	'<div><span>2:4</span> Plan the work and then work the plan.</div>');
INSERT INTO b_texts VALUES (11,
	'<div><span>1:1</span> The company set out along the river road at dawn.</div>' ||
	'<div><span>1:2</span> They carried bread, water and warm cloaks.</div>' ||
	'<div><span>1:3</span> At midday they met a fisherman mending his nets.</div>' ||
	'<div><span>1:4</span> He told them the bridge ahead had fallen.</div>' ||
	'<div><span>1:5</span> So they waited for the ferry at the bend of the river.</div>' ||
	'<div><span>1:6</span> The ferryman took them across before dark.</div>');
INSERT INTO b_texts VALUES (12,
	'<div><span>2:1</span> On the other side a town was preparing for a feast.</div>' ||
	'<div><span>2:2</span> The travellers were invited to share the meal.</div>' ||
	'<div><span>2:3</span> They told stories of the road and the people they had met.</div>' ||
	'<div><span>2:4</span> In the morning they thanked their hosts and went on.</div>');
INSERT INTO b_texts VALUES (13,
	'<div><span>1:1</span> The friends agreed to build a house for the widow.</div>' ||
	'<div><span>1:2</span> One brought timber, another brought nails and rope.</div>' ||
	'<div><span>1:3</span> They worked together for seven days.</div>' ||
	'<div><span>1:4</span> On the seventh evening the roof was finished.</div>' ||
	'<div><span>1:5</span> The widow opened her door to everyone who had helped.</div>');
INSERT INTO b_texts VALUES (14,
	'<div><span>2:1</span> Word of the new house spread along the river valley.</div>' ||
	'<div><span>2:2</span> Others came to learn how to build in the same way.</div>' ||
	'<div><span>2:3</span> The friends taught them freely and asked for nothing.</div>' ||
	'<div><span>2:4</span> And many houses rose where there had been only fields.</div>');
