/*
 * Runs a listening test in which one of four bundled clips is chosen at random and played, and the
 * user then taps the answer button that matches it. selected() resets the view and disables the
 * answers. After a pause set by the subclass, it checks audio eligibility and then plays the clip.
 * The answers come back when the clip completes or when a 6-second fallback fires. A tap compares
 * the button's index with desiredSound and posts a PASSED or FAILED TestResult to TestResultBus.
 * Retry, the error dialog and the skip dialog reuse the same reset, disable and delayed-play
 * sequence or record a skip. The single mediaPlayer field is released by stopMediaPlayer before
 * each new clip and on pause or destroy, and subclasses supply volume, stream, headphone rule,
 * texts and analytics hooks.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;

import java.io.IOException;
import java.util.Random;

/**
 * Base fragment implementation for Audio based tests.
 * Extend this class to create a new audio test. Require abstract methods are defined.
 */
public abstract class AudioTestBaseFragment extends TestBaseFragment implements View.OnClickListener {

  /**
   * Milliseconds before showButtonsRunnable re-enables the answers when no completion callback
   * arrives.
   */
  private static final long soundPlayTimeout = 6000;

  private AppCompatButton skipButton;
  private AppCompatButton retryButton;

  private AppCompatButton buttonChoice0;
  private AppCompatButton buttonChoice1;
  private AppCompatButton buttonChoice2;
  private AppCompatButton buttonChoice3;

  /**
   * Kept as a field so the instance that posts showButtonsRunnable in playSound is the same one
   * that removes it in onCompletion.
   */
  private final Handler showButtonsHandler = new Handler();
  TextView testInstructions;
  TextView statusText;
  AppCompatImageView statusImage;
  private MediaPlayer mediaPlayer;
  /**
   * Clip index 0 to 3, or -1 for none chosen yet; playSound draws a new one only at -1, and each
   * retry path calls initialiseTest first, so every retry draws again.
   */
  int desiredSound = -1;

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
  ) {
    // Passing false for attachToRoot returns the inflated view unattached, as onCreateView
    // requires.
    final View rootView = inflater.inflate(R.layout.fragment_audio_test_pick_answer, container, false);
    statusImage = (AppCompatImageView) rootView.findViewById(R.id.statusImage);
    statusText = (TextView) rootView.findViewById(R.id.statusTextView);

    // Skip and retry both use this fragment's onClick, which branches on the view id.
    skipButton = (AppCompatButton) rootView.findViewById(R.id.button_test_skip_button);

    if (skipButton != null) {
      skipButton.setOnClickListener(this);
    }

    retryButton = (AppCompatButton) rootView.findViewById(R.id.button_replaysound_retry_test);

    if (retryButton != null) {
      retryButton.setOnClickListener(this);
    }

    testInstructions = (TextView) rootView.findViewById(R.id.test_instructions);

    buttonChoice0 = (AppCompatButton) rootView.findViewById(R.id.buttonDay0);
    buttonChoice1 = (AppCompatButton) rootView.findViewById(R.id.buttonDay1);
    buttonChoice2 = (AppCompatButton) rootView.findViewById(R.id.buttonDay2);
    buttonChoice3 = (AppCompatButton) rootView.findViewById(R.id.buttonDay3);

    // The four answer buttons share answerClickedListener, which maps each id to a sound index 0
    // to 3.
    buttonChoice0.setText(getString(R.string.health_checker__sound_zero));
    buttonChoice1.setText(getString(R.string.health_checker__sound_one));
    buttonChoice2.setText(getString(R.string.health_checker__sound_two));
    buttonChoice3.setText(getString(R.string.health_checker__sound_three));

    if (buttonChoice0 != null) {
      buttonChoice0.setOnClickListener(answerClickedListener);
    }

    if (buttonChoice1 != null) {
      buttonChoice1.setOnClickListener(answerClickedListener);
    }

    if (buttonChoice2 != null) {
      buttonChoice2.setOnClickListener(answerClickedListener);
    }

    if (buttonChoice3 != null) {
      buttonChoice3.setOnClickListener(answerClickedListener);
    }

    return rootView;
  }

  @Override
  public void onPause() {
    // Releasing the player here stops audio when the page is left; a delayed play that fires later
    // returns early in playSound if the fragment is no longer selected or added.
    stopMediaPlayer();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    stopMediaPlayer();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Pages that are built but not selected do nothing here, so only the visible test is marked as
    // run.
    if (!isSelected()) {
      return;
    }

    // SKIP BUTTON
    if (skipButton != null) {
      skipButton.setEnabled(true);
    }

    runTest();
  }

  @Override
  public void selected() {
    super.selected();
    // Calling onResume directly makes selection also enable skip and run markTestAsRun.
    onResume();
    sendTestStartedEvent();
    initialiseTest();
    // Answers are disabled and skip and retry hidden until playback ends or the fallback fires.
    updateButtons(true);

    // A fresh Handler is used, so this delayed play is not removed by onCompletion or
    // stopMediaPlayer.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        playSoundIfEligible();
      }
    }, getPrePlayPauseDuration());
  }

  abstract void sendTestStartedEvent();

  abstract void sendTestSkippedEvent();

  abstract void sendTestCompleteEvent();

  /**
   * Milliseconds to wait before the eligibility check and playback.
   */
  abstract int getPrePlayPauseDuration();

  /**
   * Multiplied by the stream's maximum volume and rounded, so a maximum of 15 with 0.5 gives
   * round(7.5) = 8.
   */
  abstract float getVolumeScale();

  abstract boolean getAreHeadphonesRequired();

  abstract String getSkipDialogMessage();

  abstract String getTestTitle();

  abstract String getErrorDialogTitle();

  abstract TestResultType getTestResultType();

  abstract void markTestAsRun();

  /**
   * Used both as the player's stream type and as the AudioManager stream whose volume is set, so
   * it must be an AudioManager STREAM_ constant.
   */
  abstract int getAudioOutputMode();

  protected void initialiseTest() {
    // Hides any earlier pass or fail status and clears the chosen clip before a new attempt.
    statusImage.setVisibility(View.INVISIBLE);
    statusText.setVisibility(View.INVISIBLE);
    desiredSound = -1;
  }

  protected void updateButtons(boolean testInProgress) {
    // Skips view changes when the page is not selected or the fragment is detached.
    if (!isSelected() || !isAdded()) {
      return;
    }

    if (testInProgress) {
      buttonChoice0.setEnabled(false);
      buttonChoice1.setEnabled(false);
      buttonChoice2.setEnabled(false);
      buttonChoice3.setEnabled(false);
      skipButton.setVisibility(View.INVISIBLE);
      retryButton.setVisibility(View.INVISIBLE);
    } else {
      buttonChoice0.setEnabled(true);
      buttonChoice1.setEnabled(true);
      buttonChoice2.setEnabled(true);
      buttonChoice3.setEnabled(true);
      skipButton.setVisibility(View.VISIBLE);
      retryButton.setVisibility(View.VISIBLE);
    }
  }

  protected void playSoundIfEligible() {
    AudioEligibilityCheck.AudioEligibilityResult audioEligibilityResult = new AudioEligibilityCheck(
        context, getAreHeadphonesRequired()
    ).getEligibilityResult();

    // When playback is refused, the buttons are restored before the non-cancelable error dialog
    // appears.
    if (audioEligibilityResult.isEligible()) {
      playSound();
    } else {
      updateButtons(false);
      showErrorDialog(audioEligibilityResult);
    }
  }

  private void playSound() {
    if (!isSelected() || !isAdded()) {
      return;
    }

    // Switches the instructions to the answer prompt before the clip starts.
    testInstructions.setText(context.getResources().getString(R.string.health_checker__select_sound));

    // Fallback that re-enables the answer buttons after 6 seconds even if playback never
    // completes, for example when prepare throws and nothing is played. onCompletion cancels it when the
    // clip ends normally.
    showButtonsHandler.postDelayed(showButtonsRunnable, soundPlayTimeout);

    if (desiredSound == -1) {
      desiredSound = getRandomSoundNumber();
    }

    // desiredSound indexes this array, and each name is a raw resource.
    final String[] sounds = {
        "audio_test_0", "audio_test_1", "audio_test_2", "audio_test_3"
    };

    // getRandomSoundNumber returns 0 to 3, so this holds for every value playSound can set.
    if (desiredSound < sounds.length) {
      // Frees any earlier player so that only one clip is loaded at a time.
      stopMediaPlayer();

      try {
        // Builds an android.resource URI from the package and raw name, e.g. ending in
        // /raw/audio_test_2 when desiredSound is 2.
        final String uri = "android.resource://" + context.getPackageName() + "/raw/" + sounds[desiredSound];

        mediaPlayer = new MediaPlayer();

        mediaPlayer.setDataSource(context, Uri.parse(uri));

        // MediaPlayer requires the stream type to be set before prepare.
        mediaPlayer.setAudioStreamType(getAudioOutputMode());

        // Set volume level
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
          // Changes the system volume of the test stream; the flag removes any queued sound or
          // vibration for the change.
          audioManager.setStreamVolume(
              getAudioOutputMode(),
              Math.round(audioManager.getStreamMaxVolume(
                  getAudioOutputMode()
              ) * getVolumeScale()),
              AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
          );
        }

        // An IOException is logged, the player is released and nothing is played; the fallback
        // timer re-enables the buttons.
        mediaPlayer.prepare();
      } catch (IOException e) {
        e.printStackTrace();
        stopMediaPlayer();
        return;
      }

      // Attached after a successful prepare and before start, so the callback applies only to a
      // clip that actually plays.
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          // On a normal end the player is freed, the fallback is cancelled and the answers are
          // enabled, then eligibility is checked again in case output conditions changed during
          // playback.
          stopMediaPlayer();
          showButtonsHandler.removeCallbacks(showButtonsRunnable);
          updateButtons(false);

          AudioEligibilityCheck.AudioEligibilityResult audioEligibilityResult = new AudioEligibilityCheck(
              context, getAreHeadphonesRequired()
          ).getEligibilityResult();

          if (!audioEligibilityResult.isEligible()) {
            showErrorDialog(audioEligibilityResult);
          }
        }
      });

      mediaPlayer.start();

    }
  }

  /**
   * Fallback that only re-enables the answers; it does not stop or release the player.
   */
  private final Runnable showButtonsRunnable = new Runnable() {
    @Override
    public void run() {
      updateButtons(false);
    }
  };

  private void runTest() {
    // Needs only attachment; selection is already checked by onResume.
    if (!isAdded()) {
      return;
    }

    markTestAsRun();
  }

  private int getRandomSoundNumber() {
    final Random random = new Random();

    // nextInt(4) returns 0, 1, 2 or 3 with equal chance, one per entry in the sounds array.
    return random.nextInt(4);
  }

  public void stopMediaPlayer() {
    // Resets before releasing; if the player's state makes either call throw
    // IllegalStateException, the field is still cleared so later calls start fresh.
    try {
      if (mediaPlayer != null) {
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
      }
    } catch (IllegalStateException e) {
      mediaPlayer = null;
    }
  }

  private void setStatusView(String status) {
    buttonChoice0.setEnabled(false);
    buttonChoice1.setEnabled(false);
    buttonChoice2.setEnabled(false);
    buttonChoice3.setEnabled(false);

    statusImage.setVisibility(View.VISIBLE);
    statusText.setVisibility(View.VISIBLE);

    // GONE rather than INVISIBLE, so skip and retry take no layout space once a result is shown.
    retryButton.setVisibility(View.GONE);
    skipButton.setVisibility(View.GONE);
    // Only "PASSED" and "FAILED" set the icon, color and text; any other string leaves them as
    // they were.
    switch (status) {
      case "PASSED":
        statusImage.setImageResource(R.drawable.ic_tick_green);
        statusText.setTextColor(context.getResources().getColor(R.color.pass_icon_color));
        statusText.setText(context.getString(R.string.health_checker__nice_work));
        break;
      case "FAILED":
        statusImage.setImageResource(R.drawable.ic_x_red);
        statusText.setTextColor(context.getResources().getColor(R.color.fail_icon_color));
        statusText.setText(context.getString(R.string.health_checker__incorrect));
        break;
    }
  }

  private void validateTest(boolean result) {
    if (result) {
      setTestResultOk();
    } else {
      setTestResultFail();
    }
  }

  protected void showErrorDialog(
      AudioEligibilityCheck.AudioEligibilityResult audioEligibilityResult
  ) {
    // A dialog needs a host activity, so nothing is shown once the fragment is detached.
    if (getActivity() == null) {
      return;
    }

    // Not cancelable, so the user must choose skip or retry.
    new AlertDialog.Builder(
        getActivity(), R.style.AppCompatAlertDialogStyle
    ).setTitle(getErrorDialogTitle())
        .setMessage(audioEligibilityResult.getErrorMessage())
        .setCancelable(false)
        .setNegativeButton(
            context.getString(R.string.health_checker__skip_test), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Records the skip for this test type, sends the skip event, then moves to the
                // next page.
                setResultStateOnSkip(context, getTestResultType());
                sendTestSkippedEvent();
                dialog.dismiss();
                getPlayer().nav().goNext();
              }
            }
        )
        .setPositiveButton(
            context.getString(R.string.common__retry), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Retry repeats selected's sequence without a new start event: reset, disable,
                // pause, then check and play.
                initialiseTest();
                updateButtons(true);

                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    playSoundIfEligible();
                  }
                }, getPrePlayPauseDuration());
              }
            }
        )
        .show();
  }

  /**
   * The complete event is sent before the result is posted here, while setTestResultFail sends it
   * after posting.
   */
  private void setTestResultOk() {
    setStatusView("PASSED");

    sendTestCompleteEvent();
    TestResult testResult = new TestResult(getTestResultType());
    testInstructions.setText(getTestTitle());
    testResult.setState("PASSED");

    // Publishes the result for evaluation; goNextWithDelay then advances the page.
    TestResultBus.onTestResult(testResult);

    goNextWithDelay();
  }

  protected View.OnClickListener answerClickedListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      AudioEligibilityCheck.AudioEligibilityResult audioEligibilityResult = new AudioEligibilityCheck(
          context, getAreHeadphonesRequired()
      ).getEligibilityResult();

      // Eligibility is checked again on every tap, and an ineligible tap opens the error dialog
      // without scoring the answer.
      if (audioEligibilityResult.isEligible()) {
        validateAnswerSelection(v.getId());
      } else {
        showErrorDialog(audioEligibilityResult);
      }
    }
  };

  private void validateAnswerSelection(int id) {
    testInstructions.setText(getTestTitle());

    // Only the tapped button is highlighted, and its index is compared with desiredSound, e.g.
    // clip 2 with buttonDay2 passes and any other button fails.
    if (id == R.id.buttonDay0) {
      buttonChoice0.setBackgroundColor(
          ContextCompat.getColor(context, R.color.answer_selected_btn_color)
      );
      buttonChoice0.setTextColor(
          ContextCompat.getColor(context, R.color.answer_selected_text_color)
      );

      validateTest(desiredSound == 0);
    }

    if (id == R.id.buttonDay1) {
      buttonChoice1.setBackgroundColor(
          ContextCompat.getColor(context, R.color.answer_selected_btn_color)
      );
      buttonChoice1.setTextColor(
          ContextCompat.getColor(context, R.color.answer_selected_text_color)
      );

      validateTest(desiredSound == 1);
    }

    if (id == R.id.buttonDay2) {
      buttonChoice2.setBackgroundColor(
          ContextCompat.getColor(context, R.color.answer_selected_btn_color)
      );
      buttonChoice2.setTextColor(
          ContextCompat.getColor(context, R.color.answer_selected_text_color)
      );

      validateTest(desiredSound == 2);
    }

    if (id == R.id.buttonDay3) {
      buttonChoice3.setBackgroundColor(
          ContextCompat.getColor(context, R.color.answer_selected_btn_color)
      );
      buttonChoice3.setTextColor(
          ContextCompat.getColor(context, R.color.answer_selected_text_color)
      );

      validateTest(desiredSound == 3);
    }
  }

  /**
   * Also reached from the skip dialog's "no" button, which scores the test as failed.
   */
  protected void setTestResultFail() {
    setStatusView("FAILED");

    testInstructions.setText(getTestTitle());
    TestResult testResult = new TestResult(getTestResultType());

    testResult.setState("FAILED");

    TestResultBus.onTestResult(testResult);
    sendTestCompleteEvent();
    goNextWithDelay();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    if (id == R.id.button_test_skip_button) {
      showSkipDialog();
    }

    // Retry follows the same reset, disable and delayed-play order as selected.
    if (id == R.id.button_replaysound_retry_test) {
      initialiseTest();
      updateButtons(true);

      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          playSoundIfEligible();
        }
      }, getPrePlayPauseDuration());
    }
  }

  private void showSkipDialog() {
    if (getActivity() == null) {
      return;
    }

    // The positive button, labelled with the common "no" string, fails the test; the negative
    // "yes" button only re-enables skip and closes; the neutral button skips and advances.
    final AlertDialog dialog = new AlertDialog.Builder(
        getActivity(), R.style.AppCompatAlertDialogStyle
    ).setTitle(context.getString(R.string.health_checker__incomplete_review))
        .setMessage(getSkipDialogMessage())
        .setPositiveButton(
            context.getString(R.string.common__no),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                setTestResultFail();
              }
            }
        )
        .setNegativeButton(
            context.getString(R.string.common__yes),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (skipButton != null) {
                  skipButton.setEnabled(true);
                }

                dialog.dismiss();
              }
            }
        )
        .setNeutralButton(
            getString(R.string.health_checker__skip_test),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                setResultStateOnSkip(context, getTestResultType());
                sendTestSkippedEvent();
                dialog.dismiss();
                getPlayer().nav().goNext();
              }
            }
        )
        .create();

    // Outside taps do not close it, but the builder leaves it cancelable, so the back key still
    // can.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }
}
