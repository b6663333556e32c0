-- Favourite items of the shops (ru.alrafen.in.db.FavoriteDBFacade)
CREATE TABLE FAVORITE (ID INTEGER, SHOP_ID INTEGER, PRICE TEXT, TITLE TEXT, URL TEXT, PRIMARY KEY (ID, SHOP_ID));
-- Orders placed from the basket (ru.alrafen.in.db.BasketDBFacade)
CREATE TABLE BASKET (ID INTEGER PRIMARY KEY, JSONSTRING TEXT, DATE TEXT, SHOP_ID INTEGER);
-- Last-Modified of the downloaded images (ru.alrafen.starlinestore.db.LastModifiedDBFacade)
CREATE TABLE LASTMODIFIED (FILENAME TEXT PRIMARY KEY, LASTMODIFIED TEXT);
-- Shops of the shop history (ru.alrafen.starlinestore.db.HistoryDBFacade)
CREATE TABLE HISTORY (SID TEXT PRIMARY KEY, JSONSTRING TEXT);
