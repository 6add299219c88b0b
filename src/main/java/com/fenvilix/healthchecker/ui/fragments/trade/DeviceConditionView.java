/*
 * Produces a player Part that shows one condition question, using a fragment class supplied
 * through the static Builder factory. The fragment class is kept in a static field, so build uses
 * whichever class the latest Builder call passed, even for an instance created earlier. build
 * returns a part only for a question that has answers and a non-empty id; that id becomes the part
 * name and the question travels as the "question" param.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.io.Serializable;

/**
 * Class used to build a Part object that is used by a Player
 */
public class DeviceConditionView implements Serializable {
	/* CLASS FIELDS */
	private final transient Context context;
	private Question question;
	private String screenName = "Healthchecker/ConditionFragment";
	/**
	 * Static and shared by every instance: a later Builder call with a different class changes
	 * what earlier, unbuilt instances will use.
	 */
	private static Class<? extends ConditionFragmentBase> mFragment;

	private DeviceConditionView(Context context) {
		this.context = context;
	}

	public DeviceConditionView setScreenName(String screenName) {
		this.screenName = screenName;
		return this;
	}

	public DeviceConditionView setQuestion(Question question) {
		this.question = question;
		return this;
	}

	public Part build() {
		// A missing question, one without answers or one with an empty id yields null, which
		// ConditionPlayBuilder.add ignores, so that question just drops out of the play.
		if (question != null && question.hasAnswers() && !TextUtils.isEmpty(question.getQuestionId())) {
			return new PartBuilder().fragment(mFragment, screenName)
					.title(context.getString(R.string.health_checker__assessment)).swipeable(false)
					.name(question.getQuestionId()).transition(PagerTransition.Standard)
					.orientation(Orientation.Portrait).param("question", question).build();
		} else
			return null;
	}

	/**
	 * Sets the shared fragment class before creating the instance, so setQuestion and build must
	 * follow this call.
	 */
	public static DeviceConditionView Builder(Context context, Class<? extends ConditionFragmentBase> ChecklistFragment) {
		mFragment = ChecklistFragment;
		return new DeviceConditionView(context);
	}
}
