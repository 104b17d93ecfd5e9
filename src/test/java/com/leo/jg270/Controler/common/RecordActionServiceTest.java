/*
 * Saves a recorded action sequence through RecordActionService, then starts a new service that
 * loads it from the "operatorRecord" preferences. The test checks that names, times, positions and
 * down flags survive the round trip, and that clearing and saving empties the store.
 */
package com.leo.jg270.Controler.common;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.PointF;

import com.leo.jg270.Controler.jgremoter.Action;
import com.leo.jg270.Controler.jgremoter.ActionRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecordActionServiceTest {
	/** A service that starts afresh, loading what is stored. */
	private static RecordActionService fresh() throws Exception {
		// The singleton is held in the static field ra. Setting it to null through reflection
		// makes getInstance build a new service, which loads what saveAll stored instead of
		// reusing the records in memory.
		Field ra = RecordActionService.class.getDeclaredField("ra");
		ra.setAccessible(true);
		ra.set(null, null);
		RecordActionService.setActionRecordT(new ArrayList<ActionRecord>());
		// The static context has to be set before getInstance, since the new service reads
		// preferences through it.
		RecordActionService.context = RuntimeEnvironment.getApplication();
		return RecordActionService.getInstance();
	}

	@Test
	public void savedRecordLoadsBackInAFreshService() throws Exception {
		RecordActionService s = fresh();
		s.createRecord();
		s.pushAction(new Action(new PointF(1.5f, 2f), true));
		s.pushAction(new Action(new PointF(3f, 4.25f), false));
		s.pushAction(new Action(new PointF(5f, 6f), true));
		s.closeRecord("loop");
		// After closeRecord the finished record is held here, and its times are overwritten before
		// saving.
		ActionRecord saved = RecordActionService.curActionRecord;
		// Known instants with milliseconds, 1.5 s apart.
		saved.getStartTime().setTimeInMillis(1700000000123L);
		saved.getEntTime().setTimeInMillis(1700000001623L);
		s.saveAll();

		s = fresh();
		ActionRecord r = s.selectRecord("loop");
		assertNotNull(r);
		// Looking up by name and by index 0 must return the same object, so the single loaded
		// record is first in the list.
		assertSame(r, s.selectRecord(0));
		assertEquals(1700000000123L, r.getStartTime().getTimeInMillis());
		assertEquals(1700000001623L, r.getEntTime().getTimeInMillis());
		assertEquals(3, r.getActions().size());
		for (int i = 0; i < 3; i++) {
			Action a = r.getActions().get(i), b = saved.getActions().get(i);
			assertEquals(b.pos, a.pos);
			assertEquals(b.isDownEvent, a.isDownEvent);
			assertEquals(b.startTime.getTimeInMillis(), a.startTime.getTimeInMillis());
			assertEquals(b.otherStartTime.getTimeInMillis(), a.otherStartTime.getTimeInMillis());
		}
		// The 1,500 ms span prints as d:1s, so the duration is shown in whole seconds with the
		// fraction dropped.
		assertTrue(r.toDes(), r.toDes().matches("loop\\(s:\\d\\d-\\d\\d \\d\\d:\\d\\d d:1s\\)"));

		s.cleanAllRecord();
		assertNull(s.selectRecord("loop"));
		s.saveAll();
		// Saving after cleanAllRecord must remove every key, not leave an empty record behind.
		assertTrue(RuntimeEnvironment.getApplication()
				.getSharedPreferences("operatorRecord", Context.MODE_PRIVATE).getAll().isEmpty());
	}
}
