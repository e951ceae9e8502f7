/*
 * Declares the insert and update operations that store cached lines.
 */
package com.search.gurbani.database.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Update;

@Dao
public interface LineDao {

    @Insert
    long insert(Line line);

    @Update
    int update(Line line);
}
