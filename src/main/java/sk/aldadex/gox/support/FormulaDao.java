/*
 * Room access to the formula table: full listing, listings filtered by the found flag and ordered
 * by datetime or caption, plus single and bulk insert, update, delete and full clear.
 */
package sk.aldadex.gox.support;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface FormulaDao {
  @Query("SELECT * FROM formula")
  List<Formula> getAll();

  /**
   * A search of [true, false] returns every row, and an empty list returns none; datetime strings
   * sort newest first.
   */
  @Query("SELECT * FROM formula where found IN(:search) ORDER BY datetime DESC")
  List<Formula> getFilteredSortedByDate(List<Boolean> search);

  @Query("SELECT * FROM formula where found IN(:search) ORDER BY caption")
  List<Formula> getFilteredSortedByName(List<Boolean> search);

  /**
   * Returns the new row's generated id.
   */
  @Insert
  long insert(Formula formula);

  @Insert
  void insertAll(List<Formula> formulas);

  @Delete
  void delete(Formula formula);

  @Update()
  void update(Formula formula);

  @Query("DELETE FROM formula")
  void deleteAll();
}
