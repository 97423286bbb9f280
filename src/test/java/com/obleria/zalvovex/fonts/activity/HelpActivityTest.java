/*
 * Clicks each entry of HelpActivity and reads the next started activity after each click, so each
 * click must start exactly one activity.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ekesoo.font.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help hub leads to the FAQ and to the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void itsEntriesOpenTheFaqAndTheFeedbackForm() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        activity.findViewById(R.id.tv_faq).performClick();
        assertEquals(FAQActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes the FAQ intent, so this read sees only the one started
        // by the feedback entry.
        activity.findViewById(R.id.tv_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
