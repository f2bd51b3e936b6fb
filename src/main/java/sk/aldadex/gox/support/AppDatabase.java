/*
 * Room database over the single Formula table at schema version 1; callers reach the table only
 * through formulaDao.
 */
package sk.aldadex.gox.support;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {Formula.class},version=1,exportSchema = false)
public abstract class AppDatabase extends RoomDatabase{
    public abstract FormulaDao formulaDao();
}
