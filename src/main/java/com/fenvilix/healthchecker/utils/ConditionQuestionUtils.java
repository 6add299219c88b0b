package com.fenvilix.healthchecker.utils;

import android.content.Context;

import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the stored trade condition questions that the user must answer. A question whose metric is
 * measured by an enabled device test is left out: the test result answers it.
 */
public class ConditionQuestionUtils {

    /**
     * Metric name to the name of the test that measures it.
     */
    private static final Map<String, String> METRIC_TESTS = new HashMap<>();

    static {
        METRIC_TESTS.put(TestConstants.METRIC_TEST_TOUCH, TestConstants.TEST_NAME_TOUCH);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_SCREEN, TestConstants.TEST_NAME_SCREEN_CRACK);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_POWER_BUTTON, TestConstants.TEST_NAME_BUTTON_POWER);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_HOME_BUTTON, TestConstants.TEST_NAME_BUTTON_HOME);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_VOLUME_UP, TestConstants.TEST_NAME_BUTTON_UP);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_VOLUME_DOWN, TestConstants.TEST_NAME_BUTTON_DOWN);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_BATTERY_CHARGE, TestConstants.TEST_NAME_BATTERY_CHARGE);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_BATTERY_HOLDSCHARGE, TestConstants.TEST_NAME_BATTERY_HOLDSCHARGE);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_WIFI, TestConstants.TEST_NAME_WIFI);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_CELLDATA, TestConstants.TEST_NAME_CELLDATA);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_ACCELEROMETER, TestConstants.TEST_NAME_ACCELEROMETER);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_GYROSCOPE, TestConstants.TEST_NAME_GYROSCOPE);
        METRIC_TESTS.put(TestConstants.METRIC_TEST_MAGNETOMETER, TestConstants.TEST_NAME_MAGNETOMETER);
    }

    private final Context context;

    public ConditionQuestionUtils(Context context) {
        this.context = context;
    }

    /**
     * The stored questions that have answers and are not covered by an enabled test, in their
     * stored order.
     */
    public List<Question> getQuestionsForDisplay() {
        TestConfigParser parser = new TestConfigParser();
        List<Question> questions = new ArrayList<>();
        for (Question question : TradeManager.getInstance(context).getStoredQuestions()) {
            if (question.hasAnswers() && !isCoveredByTest(parser, question)) {
                questions.add(question);
            }
        }
        return questions;
    }

    private boolean isCoveredByTest(TestConfigParser parser, Question question) {
        if (question.getMetrics() == null) {
            return false;
        }
        for (String metric : question.getMetrics()) {
            String testName = METRIC_TESTS.get(metric);
            if (testName != null && parser.isTestEnabled(context, testName)) {
                return true;
            }
        }
        return false;
    }
}
