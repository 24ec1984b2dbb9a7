-- Bundled sample bible pearbible_asv.db (shipped as raw_db_asv_0..1). The texts are the project's own
-- placeholder sentences. Tree: root 100 -> testaments 1, 2 -> books -> chapters (order_id from 0).
-- A chapter's text is a run of <div><span>C:V</span> text</div>.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE b_titles (_id INTEGER PRIMARY KEY, parent_id INTEGER, order_id INTEGER, name TEXT,
	description TEXT, author TEXT, time TEXT, readFlag INTEGER DEFAULT 0);
CREATE TABLE b_texts (_id INTEGER PRIMARY KEY, text TEXT);

INSERT INTO b_titles VALUES (100, -1, 0, 'Sample Bible', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (1, 100, 0, 'Old Testament', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (2, 100, 1, 'New Testament', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (3, 1, 0, 'Genesis', 'The first sample book. It tells of beginnings in a quiet valley.', 'Sample author', 'Sample era one', 0);
INSERT INTO b_titles VALUES (4, 1, 1, 'Exodus', 'The second sample book. It tells of a long journey across the plains.', 'Sample author', 'Sample era one', 0);
INSERT INTO b_titles VALUES (5, 2, 0, 'Matthew', 'The third sample book. It gathers short sayings about patience and kindness.', 'Sample author', 'Sample era two', 0);
INSERT INTO b_titles VALUES (6, 2, 1, 'John', 'The fourth sample book. It is a gentle story about light and friendship.', 'Sample author', 'Sample era two', 0);
INSERT INTO b_titles VALUES (7, 3, 0, 'Chapter 1', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (8, 3, 1, 'Chapter 2', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (9, 3, 2, 'Chapter 3', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (10, 4, 0, 'Chapter 1', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (11, 4, 1, 'Chapter 2', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (12, 5, 0, 'Chapter 1', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (13, 5, 1, 'Chapter 2', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (14, 5, 2, 'Chapter 3', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (15, 6, 0, 'Chapter 1', NULL, NULL, NULL, 0);
INSERT INTO b_titles VALUES (16, 6, 1, 'Chapter 2', NULL, NULL, NULL, 0);

INSERT INTO b_texts VALUES (7,
	'<div><span>1:1</span> The first sample verse of chapter one speaks of morning light over the valley.</div>' ||
	'<div><span>1:2</span> A small garden grew beside the path, and its leaves were green.</div>' ||
	'<div><span>1:3</span> The people walked slowly and counted the stones along the road.</div>' ||
	'<div><span>1:4</span> Evening came with a cool wind from the hills.</div>' ||
	'<div><span>1:5</span> They rested and were glad of the day.</div>');
INSERT INTO b_texts VALUES (8,
	'<div><span>2:1</span> In the second chapter the travellers reached a wide field.</div>' ||
	'<div><span>2:2</span> They planted seeds in a new garden near the well.</div>' ||
	'<div><span>2:3</span> The well water was clear and cold to drink.</div>' ||
	'<div><span>2:4</span> Children carried baskets of bread to the workers.</div>' ||
	'<div><span>2:5</span> A lanternfish was drawn on the old map of the sea.</div>' ||
	'<div><span>2:6</span> At night the stars filled the sky above the tents.</div>');
INSERT INTO b_texts VALUES (9,
	'<div><span>3:1</span> The third chapter begins with rain on the roofs.</div>' ||
	'<div><span>3:2</span> The rain softened the earth of every garden in the town.</div>' ||
	'<div><span>3:3</span> Neighbours shared their tools and their songs.</div>' ||
	'<div><span>3:4</span> And the season turned toward harvest.</div>');
INSERT INTO b_texts VALUES (10,
	'<div><span>1:1</span> The journey started before sunrise with carts and lamps.</div>' ||
	'<div><span>1:2</span> The road led east across dry plains and low hills.</div>' ||
	'<div><span>1:3</span> Each evening the families gathered around one fire.</div>' ||
	'<div><span>1:4</span> The elders told stories of the garden they had left behind.</div>' ||
	'<div><span>1:5</span> The young ones listened until they fell asleep.</div>');
INSERT INTO b_texts VALUES (11,
	'<div><span>2:1</span> On the tenth day they found a river with tall reeds.</div>' ||
	'<div><span>2:2</span> They built rafts from the reeds and crossed with care.</div>' ||
	'<div><span>2:3</span> On the far bank stood a row of old olive trees.</div>' ||
	'<div><span>2:4</span> There they camped and mended their clothes.</div>');
INSERT INTO b_texts VALUES (12,
	'<div><span>1:1</span> A teacher sat on a hillside and spoke to the crowd.</div>' ||
	'<div><span>1:2</span> Be patient with one another, said the teacher, as the farmer is patient with the seed.</div>' ||
	'<div><span>1:3</span> Do not hoard bread while a neighbour goes hungry.</div>' ||
	'<div><span>1:4</span> The crowd was quiet and thought about these words.</div>');
INSERT INTO b_texts VALUES (13,
	'<div><span>2:1</span> Later the teacher walked through a garden of apple trees.</div>' ||
	'<div><span>2:2</span> An old apple tree was pruned so that it would grow strong again.</div>' ||
	'<div><span>2:3</span> The keeper dug around its roots and gave it water.</div>' ||
	'<div><span>2:4</span> In the next season the branches were heavy with apples.</div>' ||
	'<div><span>2:5</span> So small care can bring a large reward.</div>');
INSERT INTO b_texts VALUES (14,
	'<div><span>3:1</span> A traveller asked the way to the city by the sea.</div>' ||
	'<div><span>3:2</span> Two brothers offered to walk with him part of the way.</div>' ||
	'<div><span>3:3</span> They shared their water and their bread at noon.</div>' ||
	'<div><span>3:4</span> At the crossroads they said farewell and wished one another well.</div>' ||
	'<div><span>3:5</span> The traveller reached the city as the lamps were lit.</div>' ||
	'<div><span>3:6</span> He remembered the kindness of the brothers all his life.</div>');
INSERT INTO b_texts VALUES (15,
	'<div><span>1:1</span> At the start of this story there was a small light in a window.</div>' ||
	'<div><span>1:2</span> The light could be seen from every house in the village.</div>' ||
	'<div><span>1:3</span> A friend came to the door and was welcomed inside.</div>' ||
	'<div><span>1:4</span> They ate together and talked until the candle burned low.</div>' ||
	'<div><span>1:5</span> The light in the window stayed on through the night.</div>');
INSERT INTO b_texts VALUES (16,
	'<div><span>2:1</span> At a harvest feast in the village the guests sang and danced.</div>' ||
	'<div><span>2:2</span> The host led everyone into the garden for the evening meal.</div>' ||
	'<div><span>2:3</span> Music and laughter carried across the fields.</div>' ||
	'<div><span>2:4</span> The friends went home happy under a bright moon.</div>');
