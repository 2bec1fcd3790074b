-- Sample data of assets/Bible10_0723.sqlite (SQLHelper). Make it with:
--   rm -f Bible10_0723.sqlite && sqlite3 Bible10_0723.sqlite < bible.sql
-- Verse text: Chinese Union Version (1919, traditional; simplified rows converted from it) and
-- King James Version, both public domain. Only Genesis 1:1-10, Psalm 23 and John 1:1-11 have
-- text; every other chapter has one empty row whose verse number is the chapter's verse count,
-- because getSectionData and getAllSegmentData read the verse counts from the text tables.
-- Notes, outlines, intros and word lists are short samples written for this file.
PRAGMA page_size = 1024;
BEGIN;
-- versions_42: one row per edition; SelectBook is the row number, id is row number + 1.
-- Columns by position: 1 name, 2 book list, 3 intro, 4 intro links, 5 intro titles, 6 outline,
-- 7 text, 8-9 unused, 10 footnotes, 11 footnote links, 12 cross references, 13 important
-- footnotes, 14 word occurrences, 15 short name, 16 images, 17 word list, 18 search presets
-- ('' = search_big5_48). A blank table is '' (callers trim it). Row 4 is the English edition.
CREATE TABLE versions_42 (id INTEGER, name TEXT, volume TEXT, intro TEXT, intro_link TEXT,
  intro_title TEXT, class TEXT, bible TEXT, unused1 TEXT, unused2 TEXT, footnote TEXT,
  footnote_link TEXT, bead TEXT, important TEXT, words TEXT, short_name TEXT, image TEXT,
  word_list TEXT, search TEXT);
INSERT INTO versions_42 VALUES
(1,'和合本','volume_all_big5_01','intro_big5','intro_link_big5','intro_title_big5','class_big5',
 'bible_big5','','','footnote_big5','footnote_link_big5','bead_big5','important_big5',
 'words_big5','和合本','image_big5','word_list_big5',''),
(2,'和合本(简体)','volume_all_gb_02','','','','','bible_gb','','','','','','','','和合本简体','','',''),
(3,'和合本(無註)','volume_all_big5_01','','','','','bible_big5','','','','','','','','和合本無註','','',''),
(4,'和合本(简体无注)','volume_all_gb_02','','','','','bible_gb','','','','','','','','和合本简体无注','','',''),
(5,'King James Version','volume_all_english_45','','','','','bible_kjv','','','','','','','','KJV','','',
 'search_english');
-- Book lists: row i is book i + 1.
CREATE TABLE volume_all_big5_01 (id INTEGER, chapter_code INTEGER, chapter_name TEXT,
  abbreviation TEXT, chapter_sum INTEGER);
CREATE TABLE volume_all_gb_02 AS SELECT * FROM volume_all_big5_01;
CREATE TABLE volume_all_english_45 AS SELECT * FROM volume_all_big5_01;
-- Verse counts per chapter of each book (KJV versification), used to make the filler rows.
CREATE TEMP TABLE verse_count (book INTEGER, counts TEXT);
-- Text tables: id rises in reading order; segment_code 0 is a psalm title; unit_code 0 is a
-- whole verse (1 and 2 are its halves). The English table has no unit_code.
CREATE TEMP TABLE t_big5 (b INTEGER, c INTEGER, v INTEGER, u INTEGER, t TEXT);
CREATE TEMP TABLE t_gb AS SELECT * FROM t_big5;
CREATE TEMP TABLE t_kjv AS SELECT * FROM t_big5;
-- Footnotes: [5] is the 1-based place in the verse where the mark goes, [6] the mark.
CREATE TABLE footnote_big5 (id INTEGER PRIMARY KEY, chapter_code INTEGER, section_code INTEGER,
  segment_code INTEGER, unit_code INTEGER, note_position INTEGER, note_num INTEGER, note_content TEXT);
-- Footnote links: a reference inside the verse's notes (joined), [5] 1-based start, [6] end.
CREATE TABLE footnote_link_big5 (id INTEGER PRIMARY KEY, chapter_code INTEGER, section_code INTEGER,
  segment_code INTEGER, unit_code INTEGER, link_start INTEGER, link_end INTEGER);
-- Cross references: beaded is a quoted letter, beaded_content a quoted reference (tool/Satan).
CREATE TABLE bead_big5 (id INTEGER PRIMARY KEY, chapter_code INTEGER, section_code INTEGER,
  segment_code INTEGER, unit_code INTEGER, bead_position INTEGER, beaded TEXT, beaded_content TEXT);
INSERT INTO volume_all_big5_01 VALUES
(1,1,'創世記','創',50),
(2,2,'出埃及記','出',40),
(3,3,'利未記','利',27),
(4,4,'民數記','民',36),
(5,5,'申命記','申',34),
(6,6,'約書亞記','書',24),
(7,7,'士師記','士',21),
(8,8,'路得記','得',4),
(9,9,'撒母耳記上','撒上',31),
(10,10,'撒母耳記下','撒下',24),
(11,11,'列王紀上','王上',22),
(12,12,'列王紀下','王下',25),
(13,13,'歷代志上','代上',29),
(14,14,'歷代志下','代下',36),
(15,15,'以斯拉記','拉',10),
(16,16,'尼希米記','尼',13),
(17,17,'以斯帖記','斯',10),
(18,18,'約伯記','伯',42),
(19,19,'詩篇','詩',150),
(20,20,'箴言','箴',31),
(21,21,'傳道書','傳',12),
(22,22,'雅歌','歌',8),
(23,23,'以賽亞書','賽',66),
(24,24,'耶利米書','耶',52),
(25,25,'耶利米哀歌','哀',5),
(26,26,'以西結書','結',48),
(27,27,'但以理書','但',12),
(28,28,'何西阿書','何',14),
(29,29,'約珥書','珥',3),
(30,30,'阿摩司書','摩',9),
(31,31,'俄巴底亞書','俄',1),
(32,32,'約拿書','拿',4),
(33,33,'彌迦書','彌',7),
(34,34,'那鴻書','鴻',3),
(35,35,'哈巴谷書','哈',3),
(36,36,'西番雅書','番',3),
(37,37,'哈該書','該',2),
(38,38,'撒迦利亞書','亞',14),
(39,39,'瑪拉基書','瑪',4),
(40,40,'馬太福音','太',28),
(41,41,'馬可福音','可',16),
(42,42,'路加福音','路',24),
(43,43,'約翰福音','約',21),
(44,44,'使徒行傳','徒',28),
(45,45,'羅馬書','羅',16),
(46,46,'哥林多前書','林前',16),
(47,47,'哥林多後書','林後',13),
(48,48,'加拉太書','加',6),
(49,49,'以弗所書','弗',6),
(50,50,'腓立比書','腓',4),
(51,51,'歌羅西書','西',4),
(52,52,'帖撒羅尼迦前書','帖前',5),
(53,53,'帖撒羅尼迦後書','帖後',3),
(54,54,'提摩太前書','提前',6),
(55,55,'提摩太後書','提後',4),
(56,56,'提多書','多',3),
(57,57,'腓利門書','門',1),
(58,58,'希伯來書','來',13),
(59,59,'雅各書','雅',5),
(60,60,'彼得前書','彼前',5),
(61,61,'彼得後書','彼後',3),
(62,62,'約翰一書','約壹',5),
(63,63,'約翰二書','約貳',1),
(64,64,'約翰三書','約參',1),
(65,65,'猶大書','猶',1),
(66,66,'啟示錄','啟',22);
INSERT INTO volume_all_gb_02 VALUES
(1,1,'创世记','创',50),
(2,2,'出埃及记','出',40),
(3,3,'利未记','利',27),
(4,4,'民数记','民',36),
(5,5,'申命记','申',34),
(6,6,'约书亚记','书',24),
(7,7,'士师记','士',21),
(8,8,'路得记','得',4),
(9,9,'撒母耳记上','撒上',31),
(10,10,'撒母耳记下','撒下',24),
(11,11,'列王纪上','王上',22),
(12,12,'列王纪下','王下',25),
(13,13,'历代志上','代上',29),
(14,14,'历代志下','代下',36),
(15,15,'以斯拉记','拉',10),
(16,16,'尼希米记','尼',13),
(17,17,'以斯帖记','斯',10),
(18,18,'约伯记','伯',42),
(19,19,'诗篇','诗',150),
(20,20,'箴言','箴',31),
(21,21,'传道书','传',12),
(22,22,'雅歌','歌',8),
(23,23,'以赛亚书','赛',66),
(24,24,'耶利米书','耶',52),
(25,25,'耶利米哀歌','哀',5),
(26,26,'以西结书','结',48),
(27,27,'但以理书','但',12),
(28,28,'何西阿书','何',14),
(29,29,'约珥书','珥',3),
(30,30,'阿摩司书','摩',9),
(31,31,'俄巴底亚书','俄',1),
(32,32,'约拿书','拿',4),
(33,33,'弥迦书','弥',7),
(34,34,'那鸿书','鸿',3),
(35,35,'哈巴谷书','哈',3),
(36,36,'西番雅书','番',3),
(37,37,'哈该书','该',2),
(38,38,'撒迦利亚书','亚',14),
(39,39,'玛拉基书','玛',4),
(40,40,'马太福音','太',28),
(41,41,'马可福音','可',16),
(42,42,'路加福音','路',24),
(43,43,'约翰福音','约',21),
(44,44,'使徒行传','徒',28),
(45,45,'罗马书','罗',16),
(46,46,'哥林多前书','林前',16),
(47,47,'哥林多后书','林后',13),
(48,48,'加拉太书','加',6),
(49,49,'以弗所书','弗',6),
(50,50,'腓立比书','腓',4),
(51,51,'歌罗西书','西',4),
(52,52,'帖撒罗尼迦前书','帖前',5),
(53,53,'帖撒罗尼迦后书','帖后',3),
(54,54,'提摩太前书','提前',6),
(55,55,'提摩太后书','提后',4),
(56,56,'提多书','多',3),
(57,57,'腓利门书','门',1),
(58,58,'希伯来书','来',13),
(59,59,'雅各书','雅',5),
(60,60,'彼得前书','彼前',5),
(61,61,'彼得后书','彼后',3),
(62,62,'约翰一书','约壹',5),
(63,63,'约翰二书','约贰',1),
(64,64,'约翰三书','约参',1),
(65,65,'犹大书','犹',1),
(66,66,'启示录','启',22);
INSERT INTO volume_all_english_45 VALUES
(1,1,'Genesis','Gen',50),
(2,2,'Exodus','Exod',40),
(3,3,'Leviticus','Lev',27),
(4,4,'Numbers','Num',36),
(5,5,'Deuteronomy','Deut',34),
(6,6,'Joshua','Josh',24),
(7,7,'Judges','Judg',21),
(8,8,'Ruth','Ruth',4),
(9,9,'1 Samuel','1Sam',31),
(10,10,'2 Samuel','2Sam',24),
(11,11,'1 Kings','1Kgs',22),
(12,12,'2 Kings','2Kgs',25),
(13,13,'1 Chronicles','1Chr',29),
(14,14,'2 Chronicles','2Chr',36),
(15,15,'Ezra','Ezra',10),
(16,16,'Nehemiah','Neh',13),
(17,17,'Esther','Esth',10),
(18,18,'Job','Job',42),
(19,19,'Psalms','Ps',150),
(20,20,'Proverbs','Prov',31),
(21,21,'Ecclesiastes','Eccl',12),
(22,22,'Song of Solomon','Song',8),
(23,23,'Isaiah','Isa',66),
(24,24,'Jeremiah','Jer',52),
(25,25,'Lamentations','Lam',5),
(26,26,'Ezekiel','Ezek',48),
(27,27,'Daniel','Dan',12),
(28,28,'Hosea','Hos',14),
(29,29,'Joel','Joel',3),
(30,30,'Amos','Amos',9),
(31,31,'Obadiah','Obad',1),
(32,32,'Jonah','Jonah',4),
(33,33,'Micah','Mic',7),
(34,34,'Nahum','Nah',3),
(35,35,'Habakkuk','Hab',3),
(36,36,'Zephaniah','Zeph',3),
(37,37,'Haggai','Hag',2),
(38,38,'Zechariah','Zech',14),
(39,39,'Malachi','Mal',4),
(40,40,'Matthew','Matt',28),
(41,41,'Mark','Mark',16),
(42,42,'Luke','Luke',24),
(43,43,'John','John',21),
(44,44,'Acts','Acts',28),
(45,45,'Romans','Rom',16),
(46,46,'1 Corinthians','1Cor',16),
(47,47,'2 Corinthians','2Cor',13),
(48,48,'Galatians','Gal',6),
(49,49,'Ephesians','Eph',6),
(50,50,'Philippians','Phil',4),
(51,51,'Colossians','Col',4),
(52,52,'1 Thessalonians','1Thess',5),
(53,53,'2 Thessalonians','2Thess',3),
(54,54,'1 Timothy','1Tim',6),
(55,55,'2 Timothy','2Tim',4),
(56,56,'Titus','Titus',3),
(57,57,'Philemon','Phlm',1),
(58,58,'Hebrews','Heb',13),
(59,59,'James','Jas',5),
(60,60,'1 Peter','1Pet',5),
(61,61,'2 Peter','2Pet',3),
(62,62,'1 John','1John',5),
(63,63,'2 John','2John',1),
(64,64,'3 John','3John',1),
(65,65,'Jude','Jude',1),
(66,66,'Revelation','Rev',22);
INSERT INTO verse_count VALUES
(1,'31,25,24,26,32,22,24,22,29,32,32,20,18,24,21,16,27,33,38,18,34,24,20,67,34,35,46,22,35,43,55,32,20,31,29,43,36,30,23,23,57,38,34,34,28,34,31,22,33,26'),
(2,'22,25,22,31,23,30,25,32,35,29,10,51,22,31,27,36,16,27,25,26,36,31,33,18,40,37,21,43,46,38,18,35,23,35,35,38,29,31,43,38'),
(3,'17,16,17,35,19,30,38,36,24,20,47,8,59,57,33,34,16,30,37,27,24,33,44,23,55,46,34'),
(4,'54,34,51,49,31,27,89,26,23,36,35,16,33,45,41,50,13,32,22,29,35,41,30,25,18,65,23,31,40,16,54,42,56,29,34,13'),
(5,'46,37,29,49,33,25,26,20,29,22,32,32,18,29,23,22,20,22,21,20,23,30,25,22,19,19,26,68,29,20,30,52,29,12'),
(6,'18,24,17,24,15,27,26,35,27,43,23,24,33,15,63,10,18,28,51,9,45,34,16,33'),
(7,'36,23,31,24,31,40,25,35,57,18,40,15,25,20,20,31,13,31,30,48,25'),
(8,'22,23,18,22'),
(9,'28,36,21,22,12,21,17,22,27,27,15,25,23,52,35,23,58,30,24,42,15,23,29,22,44,25,12,25,11,31,13'),
(10,'27,32,39,12,25,23,29,18,13,19,27,31,39,33,37,23,29,33,43,26,22,51,39,25'),
(11,'53,46,28,34,18,38,51,66,28,29,43,33,34,31,34,34,24,46,21,43,29,53'),
(12,'18,25,27,44,27,33,20,29,37,36,21,21,25,29,38,20,41,37,37,21,26,20,37,20,30'),
(13,'54,55,24,43,26,81,40,40,44,14,47,40,14,17,29,43,27,17,19,8,30,19,32,31,31,32,34,21,30'),
(14,'17,18,17,22,14,42,22,18,31,19,23,16,22,15,19,14,19,34,11,37,20,12,21,27,28,23,9,27,36,27,21,33,25,33,27,23'),
(15,'11,70,13,24,17,22,28,36,15,44'),
(16,'11,20,32,23,19,19,73,18,38,39,36,47,31'),
(17,'22,23,15,17,14,14,10,17,32,3'),
(18,'22,13,26,21,27,30,21,22,35,22,20,25,28,22,35,22,16,21,29,29,34,30,17,25,6,14,23,28,25,31,40,22,33,37,16,33,24,41,30,24,34,17'),
(19,'6,12,8,8,12,10,17,9,20,18,7,8,6,7,5,11,15,50,14,9,13,31,6,10,22,12,14,9,11,12,24,11,22,22,28,12,40,22,13,17,13,11,5,26,17,11,9,14,20,23,19,9,6,7,23,13,11,11,17,12,8,12,11,10,13,20,7,35,36,5,24,20,28,23,10,12,20,72,13,19,16,8,18,12,13,17,7,18,52,17,16,15,5,23,11,13,12,9,9,5,8,28,22,35,45,48,43,13,31,7,10,10,9,8,18,19,2,29,176,7,8,9,4,8,5,6,5,6,8,8,3,18,3,3,21,26,9,8,24,13,10,7,12,15,21,10,20,14,9,6'),
(20,'33,22,35,27,23,35,27,36,18,32,31,28,25,35,33,33,28,24,29,30,31,29,35,34,28,28,27,28,27,33,31'),
(21,'18,26,22,16,20,12,29,17,18,20,10,14'),
(22,'17,17,11,16,16,13,13,14'),
(23,'31,22,26,6,30,13,25,22,21,34,16,6,22,32,9,14,14,7,25,6,17,25,18,23,12,21,13,29,24,33,9,20,24,17,10,22,38,22,8,31,29,25,28,28,25,13,15,22,26,11,23,15,12,17,13,12,21,14,21,22,11,12,19,12,25,24'),
(24,'19,37,25,31,31,30,34,22,26,25,23,17,27,22,21,21,27,23,15,18,14,30,40,10,38,24,22,17,32,24,40,44,26,22,19,32,21,28,18,16,18,22,13,30,5,28,7,47,39,46,64,34'),
(25,'22,22,66,22,22'),
(26,'28,10,27,17,17,14,27,18,11,22,25,28,23,23,8,63,24,32,14,49,32,31,49,27,17,21,36,26,21,26,18,32,33,31,15,38,28,23,29,49,26,20,27,31,25,24,23,35'),
(27,'21,49,30,37,31,28,28,27,27,21,45,13'),
(28,'11,23,5,19,15,11,16,14,17,15,12,14,16,9'),
(29,'20,32,21'),
(30,'15,16,15,13,27,14,17,14,15'),
(31,'21'),
(32,'17,10,10,11'),
(33,'16,13,12,13,15,16,20'),
(34,'15,13,19'),
(35,'17,20,19'),
(36,'18,15,20'),
(37,'15,23'),
(38,'21,13,10,14,11,15,14,23,17,12,17,14,9,21'),
(39,'14,17,18,6'),
(40,'25,23,17,25,48,34,29,34,38,42,30,50,58,36,39,28,27,35,30,34,46,46,39,51,46,75,66,20'),
(41,'45,28,35,41,43,56,37,38,50,52,33,44,37,72,47,20'),
(42,'80,52,38,44,39,49,50,56,62,42,54,59,35,35,32,31,37,43,48,47,38,71,56,53'),
(43,'51,25,36,54,47,71,53,59,41,42,57,50,38,31,27,33,26,40,42,31,25'),
(44,'26,47,26,37,42,15,60,40,43,48,30,25,52,28,41,40,34,28,41,38,40,30,35,27,27,32,44,31'),
(45,'32,29,31,25,21,23,25,39,33,21,36,21,14,23,33,27'),
(46,'31,16,23,21,13,20,40,13,27,33,34,31,13,40,58,24'),
(47,'24,17,18,18,21,18,16,24,15,18,33,21,14'),
(48,'24,21,29,31,26,18'),
(49,'23,22,21,32,33,24'),
(50,'30,30,21,23'),
(51,'29,23,25,18'),
(52,'10,20,13,18,28'),
(53,'12,17,18'),
(54,'20,15,16,16,25,21'),
(55,'18,26,17,22'),
(56,'16,15,15'),
(57,'25'),
(58,'14,18,19,16,14,20,28,13,28,39,40,29,25'),
(59,'27,26,18,17,20'),
(60,'25,25,22,19,14'),
(61,'21,22,18'),
(62,'10,29,24,21,21'),
(63,'13'),
(64,'14'),
(65,'25'),
(66,'20,29,22,11,14,17,17,13,21,11,19,17,18,20,8,21,18,24,21,15,27,21');
INSERT INTO t_big5 VALUES
(1,1,1,0,'起初，神創造天地。'),
(1,1,2,0,'地是空虛混沌，淵面黑暗；神的靈運行在水面上。'),
(1,1,3,0,'神說：「要有光」，就有了光。'),
(1,1,4,0,'神看光是好的，就把光暗分開了。'),
(1,1,5,0,'神稱光為「晝」，稱暗為「夜」。有晚上，有早晨，這是頭一日。'),
(1,1,6,0,'神說：「諸水之間要有空氣，將水分為上下。」'),
(1,1,7,0,'神就造出空氣，將空氣以下的水、空氣以上的水分開了。事就這樣成了。'),
(1,1,8,0,'神稱空氣為「天」。有晚上，有早晨，是第二日。'),
(1,1,9,0,'神說：「天下的水要聚在一處，使旱地露出來。」事就這樣成了。'),
(1,1,10,0,'神稱旱地為「地」，稱水的聚處為「海」。神看着是好的。'),
(19,23,0,0,'大衛的詩。'),
(19,23,1,0,'耶和華是我的牧者，我必不致缺乏。'),
(19,23,2,0,'他使我躺臥在青草地上，領我在可安歇的水邊。'),
(19,23,3,0,'他使我的靈魂甦醒，為自己的名引導我走義路。'),
(19,23,4,0,'我雖然行過死蔭的幽谷，也不怕遭害，因為你與我同在；你的杖，你的竿，都安慰我。'),
(19,23,5,0,'在我敵人面前，你為我擺設筵席；你用油膏了我的頭，使我的福杯滿溢。'),
(19,23,6,0,'我一生一世必有恩惠慈愛隨着我；我且要住在耶和華的殿中，直到永遠。'),
(43,1,1,0,'太初有道，道與神同在，道就是神。'),
(43,1,2,0,'這道太初與神同在。'),
(43,1,3,0,'萬物是藉着他造的；凡被造的，沒有一樣不是藉着他造的。'),
(43,1,4,0,'生命在他裏頭，這生命就是人的光。'),
(43,1,5,0,'光照在黑暗裏，黑暗卻不接受光。'),
(43,1,6,0,'有一個人，是從神那裏差來的，名叫約翰。'),
(43,1,7,0,'這人來，為要作見證，就是為光作見證，叫眾人因他可以信。'),
(43,1,8,0,'他不是那光，乃是要為光作見證。'),
(43,1,9,0,'那光是真光，照亮一切生在世上的人。'),
(43,1,10,0,'他在世界，世界也是藉着他造的，世界卻不認識他。');
INSERT INTO t_gb VALUES
(1,1,1,0,'起初，神创造天地。'),
(1,1,2,0,'地是空虚混沌，渊面黑暗；神的灵运行在水面上。'),
(1,1,3,0,'神说：「要有光」，就有了光。'),
(1,1,4,0,'神看光是好的，就把光暗分开了。'),
(1,1,5,0,'神称光为「昼」，称暗为「夜」。有晚上，有早晨，这是头一日。'),
(1,1,6,0,'神说：「诸水之间要有空气，将水分为上下。」'),
(1,1,7,0,'神就造出空气，将空气以下的水、空气以上的水分开了。事就这样成了。'),
(1,1,8,0,'神称空气为「天」。有晚上，有早晨，是第二日。'),
(1,1,9,0,'神说：「天下的水要聚在一处，使旱地露出来。」事就这样成了。'),
(1,1,10,0,'神称旱地为「地」，称水的聚处为「海」。神看着是好的。'),
(19,23,0,0,'大卫的诗。'),
(19,23,1,0,'耶和华是我的牧者，我必不致缺乏。'),
(19,23,2,0,'他使我躺卧在青草地上，领我在可安歇的水边。'),
(19,23,3,0,'他使我的灵魂苏醒，为自己的名引导我走义路。'),
(19,23,4,0,'我虽然行过死荫的幽谷，也不怕遭害，因为你与我同在；你的杖，你的竿，都安慰我。'),
(19,23,5,0,'在我敌人面前，你为我摆设筵席；你用油膏了我的头，使我的福杯满溢。'),
(19,23,6,0,'我一生一世必有恩惠慈爱随着我；我且要住在耶和华的殿中，直到永远。'),
(43,1,1,0,'太初有道，道与神同在，道就是神。'),
(43,1,2,0,'这道太初与神同在。'),
(43,1,3,0,'万物是借着他造的；凡被造的，没有一样不是借着他造的。'),
(43,1,4,0,'生命在他里头，这生命就是人的光。'),
(43,1,5,0,'光照在黑暗里，黑暗却不接受光。'),
(43,1,6,0,'有一个人，是从神那里差来的，名叫约翰。'),
(43,1,7,0,'这人来，为要作见证，就是为光作见证，叫众人因他可以信。'),
(43,1,8,0,'他不是那光，乃是要为光作见证。'),
(43,1,9,0,'那光是真光，照亮一切生在世上的人。'),
(43,1,10,0,'他在世界，世界也是借着他造的，世界却不认识他。');
INSERT INTO t_kjv VALUES
(1,1,1,0,'In the beginning God created the heaven and the earth.'),
(1,1,2,0,'And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.'),
(1,1,3,0,'And God said, Let there be light: and there was light.'),
(1,1,4,0,'And God saw the light, that it was good: and God divided the light from the darkness.'),
(1,1,5,0,'And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.'),
(1,1,6,0,'And God said, Let there be a firmament in the midst of the waters, and let it divide the waters from the waters.'),
(1,1,7,0,'And God made the firmament, and divided the waters which were under the firmament from the waters which were above the firmament: and it was so.'),
(1,1,8,0,'And God called the firmament Heaven. And the evening and the morning were the second day.'),
(1,1,9,0,'And God said, Let the waters under the heaven be gathered together unto one place, and let the dry land appear: and it was so.'),
(1,1,10,0,'And God called the dry land Earth; and the gathering together of the waters called he Seas: and God saw that it was good.'),
(19,23,0,0,'A Psalm of David.'),
(19,23,1,0,'The LORD is my shepherd; I shall not want.'),
(19,23,2,0,'He maketh me to lie down in green pastures: he leadeth me beside the still waters.'),
(19,23,3,0,'He restoreth my soul: he leadeth me in the paths of righteousness for his name''s sake.'),
(19,23,4,0,'Yea, though I walk through the valley of the shadow of death, I will fear no evil: for thou art with me; thy rod and thy staff they comfort me.'),
(19,23,5,0,'Thou preparest a table before me in the presence of mine enemies: thou anointest my head with oil; my cup runneth over.'),
(19,23,6,0,'Surely goodness and mercy shall follow me all the days of my life: and I will dwell in the house of the LORD for ever.'),
(43,1,1,0,'In the beginning was the Word, and the Word was with God, and the Word was God.'),
(43,1,2,0,'The same was in the beginning with God.'),
(43,1,3,0,'All things were made by him; and without him was not any thing made that was made.'),
(43,1,4,0,'In him was life; and the life was the light of men.'),
(43,1,5,0,'And the light shineth in darkness; and the darkness comprehended it not.'),
(43,1,6,0,'There was a man sent from God, whose name was John.'),
(43,1,7,0,'The same came for a witness, to bear witness of the Light, that all men through him might believe.'),
(43,1,8,0,'He was not that Light, but was sent to bear witness of that Light.'),
(43,1,9,0,'That was the true Light, which lighteth every man that cometh into the world.'),
(43,1,10,0,'He was in the world, and the world was made by him, and the world knew him not.');
INSERT INTO footnote_big5 VALUES
(1,1,1,1,0,3,1,'「起初」與約翰福音的「太初」相應，見約一1。'),
(2,1,1,6,0,13,1,'或作「穹蒼」；下同。'),
(3,19,23,4,0,8,1,'或作「極深的黑暗」。'),
(4,43,1,1,0,5,1,'「道」原文是logos，有「話語」的意思。'),
(5,43,1,5,0,14,1,'或作「勝過」。'),
(6,43,1,5,0,15,2,'「光」是全章的主題，參創一3。');
INSERT INTO footnote_link_big5 VALUES
(1,1,1,1,0,19,21),
(2,43,1,5,0,19,21);
INSERT INTO bead_big5 VALUES
(1,1,1,1,0,9,'"a"','"約一1～3"'),
(2,1,1,3,0,8,'"a"','"約一4，5"'),
(3,19,23,1,0,9,'"a"','"詩二十三標題"'),
(4,43,1,1,0,3,'"a"','"創一1"'),
(5,43,1,3,0,9,'"a"','"創一1～3；約一10"'),
(6,43,1,4,0,16,'"a"','"見3a"'),
(7,43,1,5,0,6,'"a"','"創一2"'),
(8,43,1,7,0,10,'"a"','"8"'),
(9,43,1,9,0,6,'"a"','"約一5註1"');
-- Outline: [3] level (1 top), [4] volume_order in the book, [5] heading ending in its verses,
-- [6]..[8] chapter, verse and unit where it starts.
CREATE TABLE class_big5 (id INTEGER PRIMARY KEY, chapter_code INTEGER, section_code INTEGER,
  level INTEGER, volume_order INTEGER, outline_content TEXT, related_chapters INTEGER,
  related_number INTEGER, related_unit INTEGER);
INSERT INTO class_big5 VALUES
(1,1,1,1,1,'壹　神創造天地　1:1～2:3',1,1,0),
(2,1,1,2,2,'一　第一日：光　1:1～5',1,1,0),
(3,1,1,2,3,'二　第二日：空氣　1:6～8',1,6,0),
(4,1,1,2,4,'三　第三日：旱地與海　1:9～13',1,9,0),
(5,19,23,1,1,'耶和華是我的牧者　23:1～6',23,1,0),
(6,43,1,1,1,'壹　道成肉身　1:1～18',1,1,0),
(7,43,1,2,2,'一　太初有道　1:1～5',1,1,0),
(8,43,1,2,3,'二　約翰為光作見證　1:6～8',1,6,0),
(9,43,1,2,4,'三　真光來到世界　1:9～13',1,9,0);
-- Book intros: content rows are "label<U+3000>text" with a paragraph key; the title table is
-- narrower; links mark a reference in a paragraph ([3] 1-based start, [4] end).
CREATE TABLE intro_big5 (id INTEGER PRIMARY KEY, chapter_code INTEGER, content TEXT, paragraph INTEGER);
CREATE TABLE intro_title_big5 (id INTEGER PRIMARY KEY, chapter_code INTEGER, content TEXT);
CREATE TABLE intro_link_big5 (id INTEGER PRIMARY KEY, chapter_code INTEGER, paragraph INTEGER,
  link_start INTEGER, link_end INTEGER);
-- Every book needs a title row: the reader shows an intro page for each book of this edition.
INSERT INTO intro_title_big5 SELECT id, chapter_code, chapter_name FROM volume_all_big5_01;
INSERT INTO intro_big5 VALUES
(1,1,'書名　「創世記」意思是起源，記載天地萬物和人類的起源。',1),
(2,1,'內容　神用六日創造天地萬物（創一1～5），又揀選亞伯拉罕的家族。',2),
(3,43,'書名　本書記載耶穌基督的言行，顯明他是神的兒子。',3),
(4,43,'主題　道成了肉身，生命就是人的光（約一4）。',4);
INSERT INTO intro_link_big5 VALUES (1,1,2,15,19),(2,43,4,18,20);
-- Images of the reader's image list: [1] title, [2] a mipmap name with an extension.
CREATE TABLE image_big5 (id INTEGER PRIMARY KEY, title TEXT, file TEXT);
INSERT INTO image_big5 VALUES (1,'創造的七日','intro_phone_1.png'),(2,'聖地地圖','intro_phone_2.png');
-- Important footnotes: [1] caption, then the footnote's book, chapter, verse, unit and mark.
-- The id is the number of its audio in importantFoot.
CREATE TABLE important_big5 (id INTEGER PRIMARY KEY, caption TEXT, chapter_code INTEGER,
  section_code INTEGER, segment_code INTEGER, unit_code INTEGER, note_num INTEGER);
INSERT INTO important_big5 VALUES (1,'空氣',1,1,6,0,1),(2,'勝過',43,1,5,0,1);
-- Word occurrences: type 6 = footnote (book, chapter, verse, unit, mark), type 4 = outline
-- (book, volume_order); content lists the words, each in double quotes.
CREATE TABLE words_big5 (id INTEGER PRIMARY KEY, type TEXT, code1 TEXT, code2 TEXT, code3 TEXT,
  code4 TEXT, code5 TEXT, content TEXT);
INSERT INTO words_big5 VALUES
(1,'6','1','1','6','0','1','"空氣"'),
(2,'4','1','2','','','','"光"'),
(3,'6','43','1','5','0','2','"光"'),
(4,'4','43','2','','','','"道","光"'),
(5,'6','43','1','1','0','1','"道"');
-- Word list: name is searched, [2] is the word shown.
CREATE TABLE word_list_big5 (id INTEGER PRIMARY KEY, name TEXT, word TEXT);
INSERT INTO word_list_big5 VALUES (1,'光 light','光'),(2,'道 word','道'),(3,'空氣 firmament','空氣');
-- Search presets: [1] name, [2] first book, [3] last book. Row 0 starts at book 1.
CREATE TABLE search_big5_48 (id INTEGER PRIMARY KEY, name TEXT, start_book INTEGER, end_book INTEGER);
INSERT INTO search_big5_48 VALUES (1,'全部',1,66),(2,'舊約',1,39),(3,'新約',40,66),
(4,'摩西五經',1,5),(5,'詩歌智慧書',18,22),(6,'四福音',40,43);
CREATE TABLE search_english (id INTEGER PRIMARY KEY, name TEXT, start_book INTEGER, end_book INTEGER);
INSERT INTO search_english VALUES (1,'All',1,66),(2,'Old Testament',1,39),(3,'New Testament',40,66),
(4,'Gospels',40,43);
-- Country codes of the phone screens: [1] name (no spaces), [2] code.
CREATE TABLE phone_code_39 (id INTEGER PRIMARY KEY, name TEXT, code TEXT);
INSERT INTO phone_code_39 VALUES (1,'台灣','886'),(2,'香港','852'),(3,'中國','86'),(4,'美國','1'),
(5,'日本','81');
-- Audio (DownloadTask): generalRead chapter = book, section = chapter; outline section 0;
-- importantFoot chapter = important id. Served by the server replacement.
CREATE TABLE generalRead (url TEXT, lang TEXT, chapter INTEGER, section INTEGER);
CREATE TABLE outline (url TEXT, lang TEXT, chapter INTEGER, section INTEGER);
CREATE TABLE importantFoot (url TEXT, lang TEXT, chapter INTEGER, section INTEGER);
INSERT INTO generalRead VALUES
('http://localhost:8765/audio/zho_1_1.mp3','zho',1,1),('http://localhost:8765/audio/eng_1_1.mp3','eng',1,1),
('http://localhost:8765/audio/zho_19_23.mp3','zho',19,23),('http://localhost:8765/audio/eng_19_23.mp3','eng',19,23),
('http://localhost:8765/audio/zho_43_1.mp3','zho',43,1),('http://localhost:8765/audio/eng_43_1.mp3','eng',43,1);
INSERT INTO outline VALUES
('http://localhost:8765/audio/zho_outline_1.mp3','zho',1,0),
('http://localhost:8765/audio/zho_outline_19.mp3','zho',19,0),
('http://localhost:8765/audio/zho_outline_43.mp3','zho',43,0);
INSERT INTO importantFoot VALUES
('http://localhost:8765/audio/zho_important_1.mp3','zho',1,0),
('http://localhost:8765/audio/zho_important_2.mp3','zho',2,0);
-- Reading-plan audio (SQLHelper.getPlanUrl): plan 1 to 4, type 2 Old / 1 New Testament, day from 1.
CREATE TABLE planUrl (url TEXT, lang TEXT, plan INTEGER, type INTEGER, day INTEGER);
INSERT INTO planUrl VALUES
('http://localhost:8765/audio/zho_plan1_old_1.mp3','zho',1,2,1),('http://localhost:8765/audio/zho_plan1_new_1.mp3','zho',1,1,1),
('http://localhost:8765/audio/eng_plan1_old_1.mp3','eng',1,2,1),('http://localhost:8765/audio/eng_plan1_new_1.mp3','eng',1,1,1),
('http://localhost:8765/audio/zho_plan1_old_2.mp3','zho',1,2,2),('http://localhost:8765/audio/zho_plan1_new_2.mp3','zho',1,1,2);
-- A verse in halves (unit_code 1 and 2; the number shows on the first).
INSERT INTO t_big5 VALUES (43,1,11,1,'他到自己的地方來，'),(43,1,11,2,'自己的人倒不接待他。');
INSERT INTO t_gb VALUES (43,1,11,1,'他到自己的地方来，'),(43,1,11,2,'自己的人倒不接待他。');
INSERT INTO t_kjv VALUES (43,1,11,0,'He came unto his own, and his own received him not.');
CREATE TEMP TABLE ch AS WITH RECURSIVE s(b, c, n, rest) AS (
  SELECT book, 1, CAST(counts AS INTEGER), substr(counts, instr(counts || ',', ',') + 1) FROM verse_count
  UNION ALL
  SELECT b, c + 1, CAST(rest AS INTEGER), substr(rest, instr(rest || ',', ',') + 1) FROM s WHERE rest <> '')
  SELECT b, c, n FROM s;
INSERT INTO t_big5 SELECT b, c, n, 0, '' FROM ch WHERE NOT EXISTS (SELECT 1 FROM t_big5 t WHERE t.b = ch.b AND t.c = ch.c);
INSERT INTO t_gb SELECT b, c, n, 0, '' FROM ch WHERE NOT EXISTS (SELECT 1 FROM t_gb t WHERE t.b = ch.b AND t.c = ch.c);
INSERT INTO t_kjv SELECT b, c, n, 0, '' FROM ch WHERE NOT EXISTS (SELECT 1 FROM t_kjv t WHERE t.b = ch.b AND t.c = ch.c);
CREATE TABLE bible_big5 (id INTEGER PRIMARY KEY, chapter_code INTEGER, section_code INTEGER,
  segment_code INTEGER, unit_code INTEGER, content TEXT);
CREATE TABLE bible_gb (id INTEGER PRIMARY KEY, chapter_code INTEGER, section_code INTEGER,
  segment_code INTEGER, unit_code INTEGER, content TEXT);
CREATE TABLE bible_kjv (id INTEGER PRIMARY KEY, chapter_code INTEGER, section_code INTEGER,
  segment_code INTEGER, content TEXT);
INSERT INTO bible_big5 (chapter_code, section_code, segment_code, unit_code, content)
  SELECT b, c, v, u, t FROM t_big5 ORDER BY b, c, v, u;
INSERT INTO bible_gb (chapter_code, section_code, segment_code, unit_code, content)
  SELECT b, c, v, u, t FROM t_gb ORDER BY b, c, v, u;
INSERT INTO bible_kjv (chapter_code, section_code, segment_code, content)
  SELECT b, c, v, t FROM t_kjv ORDER BY b, c, v;
-- Psalm 23's title with two notes and a letter after them: the reader draws a title's note marks
-- as runs of poem_foot symbols.
INSERT INTO footnote_big5 (chapter_code, section_code, segment_code, unit_code, note_position, note_num, note_content) VALUES
(19,23,0,0,3,1,'或作「大衛的詩歌」。'),
(19,23,0,0,4,2,'本篇是大衛的詩，以牧者比喻耶和華。');
INSERT INTO bead_big5 (chapter_code, section_code, segment_code, unit_code, bead_position, beaded, beaded_content) VALUES
(19,23,0,0,5,'"a"','"詩二十三1"');
COMMIT;
VACUUM;
