-- Sample data of assets/Plan.sqlite (tool/PlanSQL). Make it with:
--   rm -f Plan.sqlite && sqlite3 Plan.sqlite < plan.sql
-- plan_list: one row per reading plan (1 to 4); [2] plan_key names the days in old_plan and
-- new_plan. Both day tables have one row per day and the same days for a key:
-- [0] id, [1] plan_key, [2] day, [3] testament, [4] chapters, [5] reading text,
-- [6]..[8] start book, chapter, verse, [9]..[11] end book, chapter, verse.
-- The days read the sample chapters of Bible10_0723.sqlite (Genesis 1, Psalm 23, John 1).
PRAGMA page_size = 1024;
BEGIN;
CREATE TABLE plan_list (id INTEGER PRIMARY KEY, plan INTEGER, plan_key TEXT, name TEXT);
INSERT INTO plan_list VALUES (1,1,'p1','一年讀經'),(2,2,'p2','兩年讀經'),(3,3,'p2','四年讀經'),
(4,4,'p2','六年讀經');
CREATE TABLE old_plan (id INTEGER PRIMARY KEY, plan_key TEXT, day INTEGER, testament TEXT,
  chapters INTEGER, reading TEXT, start_book INTEGER, start_chapter INTEGER, start_verse INTEGER,
  end_book INTEGER, end_chapter INTEGER, end_verse INTEGER);
CREATE TABLE new_plan AS SELECT * FROM old_plan WHERE 0;
INSERT INTO old_plan VALUES
(1,'p1',1,'old',1,'創世記1:1-5',1,1,1,1,1,5),
(2,'p1',2,'old',1,'創世記1:6-10',1,1,6,1,1,10),
(3,'p1',3,'old',1,'詩篇23:1-6',19,23,1,19,23,6),
(4,'p1',4,'old',1,'創世記1:1-3',1,1,1,1,1,3),
(5,'p1',5,'old',1,'創世記1:4-10',1,1,4,1,1,10),
(6,'p1',6,'old',1,'詩篇23:1-3',19,23,1,19,23,3),
(7,'p1',7,'old',1,'詩篇23:4-6',19,23,4,19,23,6),
(8,'p2',1,'old',1,'創世記1:1-10',1,1,1,1,1,10),
(9,'p2',2,'old',1,'詩篇23:1-6',19,23,1,19,23,6),
(10,'p2',3,'old',1,'創世記1:1-5',1,1,1,1,1,5);
INSERT INTO new_plan VALUES
(1,'p1',1,'new',1,'約翰福音1:1-5',43,1,1,43,1,5),
(2,'p1',2,'new',1,'約翰福音1:6-10',43,1,6,43,1,10),
(3,'p1',3,'new',1,'約翰福音1:1-3',43,1,1,43,1,3),
(4,'p1',4,'new',1,'約翰福音1:4-5',43,1,4,43,1,5),
(5,'p1',5,'new',1,'約翰福音1:6-8',43,1,6,43,1,8),
(6,'p1',6,'new',1,'約翰福音1:9-10',43,1,9,43,1,10),
(7,'p1',7,'new',1,'約翰福音1:1-10',43,1,1,43,1,10),
(8,'p2',1,'new',1,'約翰福音1:1-10',43,1,1,43,1,10),
(9,'p2',2,'new',1,'約翰福音1:1-5',43,1,1,43,1,5),
(10,'p2',3,'new',1,'約翰福音1:6-10',43,1,6,43,1,10);
COMMIT;
VACUUM;
