CREATE TABLE IF NOT EXISTS AUX_DATA (DATASET VARCHAR(20), LANG VARCHAR(2), CODE VARCHAR(10), LABEL VARCHAR(40), PRIMARY KEY (DATASET, LANG, CODE));
MERGE INTO AUX_DATA KEY (DATASET, LANG, CODE) VALUES ('sizes', 'es', 'S', 'chico'), ('sizes', 'es', 'L', 'grande'), ('sizes', 'eu', 'S', 'txikia'), ('other', 'es', 'X', 'otro');
