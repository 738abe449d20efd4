/*
 * Saves growth records for two child ids through GrowthManager, then queries with a Child that
 * carries only an id and a birthday. The query must keep only that child's records dated on or
 * after the birthday, ordered by date. A save for one child must also leave another child's record
 * of the same date in place.
 */
package com.evrodor.yeemiao.manager;

import static org.junit.Assert.assertEquals;

import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.db.DBGrowthData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The growth records a child's chart shows: the child's own, from the birthday on, by date. */
@RunWith(RobolectricTestRunner.class)
public class GrowthManagerTest {

    @Test
    public void queryKeepsTheChildsRecordsFromTheBirthdayInDateOrder() {
        GrowthManager manager = new GrowthManager();
        // The records are given out of order, and "2019-12-31" falls before the 2020-01-01
        // birthday. Child 7 should therefore yield 2020-02-01 then 2020-03-01, and child 8's
        // record is excluded.
        manager.insertOrUpdate(7L, Arrays.asList(record("2020-03-01", 60), record("2019-12-31", 49), record("2020-02-01", 56)));
        manager.insertOrUpdate(8L, Arrays.asList(record("2020-02-15", 58)));
        Child child = new Child();
        child.setId(7L);
        child.setBirthday("2020-01-01");

        List<DBGrowthData> records = manager.query(child);

        assertEquals(2, records.size());
        assertEquals("2020-02-01", records.get(0).getDate());
        assertEquals("2020-03-01", records.get(1).getDate());
    }

    @Test
    public void savingOneChildsRecordKeepsAnotherChildsRecordOfTheSameDate() {
        GrowthManager manager = new GrowthManager();
        // Both children get a record dated "2020-02-01". If saving were keyed by date alone, child
        // 18's save would replace child 17's and the count below would be 0.
        manager.insertOrUpdate(17L, record("2020-02-01", 56));
        manager.insertOrUpdate(18L, record("2020-02-01", 57));
        Child child = new Child();
        child.setId(17L);
        child.setBirthday("2020-01-01");

        assertEquals(1, manager.query(child).size());
    }

    private static DBGrowthData record(String date, double heightCm) {
        // Builds a record whose date also starts the last argument, with " 10:00:00" appended. All
        // other arguments are fixed, so records differ only by date and height.
        return new DBGrowthData(null, null, 0, date, null, heightCm, 5, 0, 0, date + " 10:00:00");
    }
}
