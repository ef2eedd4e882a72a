/*
 * Runs the question screen for one play session. It takes the current level's first unanswered
 * question, optionally shows a level banner, a category banner and a before-note, draws the
 * question images, then checks typed answers and moves on to the next question. The steps are
 * chained through OnComplete: the note and popup view managers are given an OnCompleteState and
 * call back here when their animation or popup ends, and this activity dispatches the matching
 * next step. Shared flags track keyboard visibility, hint mode, hint-panel visibility and the last
 * drawn progress, and several steps wait until hideKeyboard reports the keyboard gone. A delayed
 * handler loops an idle "hand" animation on the help button; answer checks, keyboard display and
 * help taps cancel it.
 */
package com.solrirel.think.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.solrirel.think.Constants;
import com.solrirel.think.IncentivizedVideosManager;
import com.solrirel.think.R;
import com.solrirel.think.ThinkEventsManager;
import com.solrirel.think.ThinkSoundManager;
import com.solrirel.think.Typefaces;
import com.solrirel.think.pojo.IKeyboardHiddenListener;
import com.solrirel.think.pojo.MyClipboardManager;
import com.solrirel.think.pojo.ThinkAnswerStatus;
import com.solrirel.think.pojo.ThinkCanvas;
import com.solrirel.think.pojo.ThinkFreeCreditsItem;
import com.solrirel.think.pojo.ThinkGame;
import com.solrirel.think.pojo.ThinkImage;
import com.solrirel.think.pojo.ThinkNote;
import com.solrirel.think.pojo.ThinkPlayer;
import com.solrirel.think.pojo.ThinkPrompt;
import com.solrirel.think.pojo.ThinkQuestion;
import com.solrirel.think.viewmanagers.EinsteinPopupManager;
import com.solrirel.think.viewmanagers.IViewManagerCallback;
import com.solrirel.think.viewmanagers.ThinkAnswerViewManager;
import com.solrirel.think.viewmanagers.ThinkNoteViewManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the ids in clickable and as the IViewManagerCallback that the
 * note and popup managers report completion to.
 */
public class GamePlayAcitivity extends Activity implements IViewManagerCallback, View.OnClickListener {
    private static final String TAG = "Question";
    private RelativeLayout questionParentLayout = null;
    private EditText answerEditText = null;
    private ThinkCanvas thinkCanvas = null;
    private ThinkQuestion currentQuestion = null;
    private boolean isHintModeActive = false, isHintPanelVisible = false;
    private ThinkAnswerViewManager answerViewManager = null;
    private ThinkGame thinkGame = null;
    private EinsteinPopupManager promptPopupManager = null;
    private ThinkNoteViewManager noteViewManager = null;
    private ThinkPlayer mPlayer = null;
    /**
     * Every id here gets this activity as its click listener in onCreate, so each must exist in
     * question_layout or findViewById returns null and the loop throws.
     */
    private int[] clickable = { R.id.use_hint, R.id.ask_friends, R.id.help_button, R.id.help_button_layout,
            R.id.question_detail_parent_layout, R.id.think_canvas_parent_layout, R.id.note_category_parent_layout, R.id.left_arrow, R.id.think_icon };
    private HandOfGodHandler handOfGodHandler = null;
    private ThinkSoundManager soundManager = null;
    /**
     * Starts at Long.MAX_VALUE so that, before the first onStop, now minus this value is negative
     * and the timeout check in onResume cannot fire.
     */
    private long lastStopTimeStamp = Long.MAX_VALUE;
    /**
     * 30 * 1000 = 30000 ms; if the activity stayed stopped for longer than this, onResume backs
     * out of the screen.
     */
    private long TIME_TO_SHOW_CATEGORY_AGAIN = 30 * 1000; // After 30 secs
    /**
     * Result of the last checkAnswer, read later by processAnswer and by the prompt popup; reset
     * before each question is drawn.
     */
    private ThinkAnswerStatus status = null;
    /**
     * Progress fraction the bars were last animated to; both progress animations start from it,
     * and refreshLevelProgress updates it afterwards.
     */
    private float lastProgress = 0;
    /**
     * Set by setCurrentQuestion; they decide whether showLevel and showCategory show a banner or
     * skip straight to the next step.
     */
    private boolean isShowCategory = false, isShowLevel = false;
    /**
     * Kept in step by the global layout listener and by the keyboard result receivers;
     * hideKeyboard uses it to decide whether to wait for the IME.
     */
    private boolean isKeyboardVisible = false;
    private AnimationDrawable helpDrawable = null;
    private Animation handOfGodAnim = null;

    /**
     * The step a view manager should trigger through OnComplete once its animation or popup has
     * finished.
     */
    public enum OnCompleteState {
        ShowCategory, RenderQuestion, ProcessAnswer, ShowNotes, LoadNextQuestion,

    }

    Runnable HandRunnable = new Runnable() {
        @Override
        public void run() {

            // Shows the hand only when the player is neither in hint mode nor looking at the hint
            // panel.
            if (!isHintModeActive && !isHintPanelVisible) {
                findViewById(R.id.hand_of_god_view).setVisibility(View.VISIBLE);
                handOfGodAnim.reset();
                findViewById(R.id.hand_of_god_view).startAnimation(handOfGodAnim);
                helpDrawable.start();
            }

        }
    };

    private Typeface mNormalFont = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_right_out, R.anim.pull_right_in);
        setContentView(R.layout.question_layout);

        ThinkEventsManager.logScreen(this, TAG);

        thinkGame = ThinkGame.getInstance();
        mPlayer = ThinkPlayer.getPlayer();
        mNormalFont = Typefaces.get(this, "fonts/OpenSans-Light.ttf");

        soundManager = new ThinkSoundManager(this);
        // Must run before refreshLevelProgress and init, which both read currentQuestion and its
        // level.
        setCurrentQuestion(thinkGame.getCurrentLevel().getCurrentUnAnsweredQuestion());
        answerEditText = (EditText) findViewById(R.id.answer_edit_text);

        for (int click : clickable) {
            findViewById(click).setOnClickListener(this);
        }
        answerViewManager = new ThinkAnswerViewManager(answerEditText, (ImageView) findViewById(R.id.answer_staus_indicator));

        promptPopupManager = new EinsteinPopupManager(findViewById(R.id.einstein_layout_parent), this);
        noteViewManager = new ThinkNoteViewManager((ViewGroup) findViewById(R.id.note_category_parent_layout), this);
        // At this point isKeyboardVisible is still false, so this call returns at once without
        // touching the IME.
        hideKeyboard(null);
        questionParentLayout = (RelativeLayout) findViewById(R.id.think_canvas_parent_layout);

        ThinkUtils.Init(GamePlayAcitivity.this);

        answerEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent arg2) {
                boolean handled = false;
                // Only the Done action, or a call that carries a key event such as a hardware
                // Enter, submits the trimmed text; other IME actions without an event are left
                // unhandled.
                if (actionId != EditorInfo.IME_ACTION_DONE && arg2 == null) {

                } else {
                    String triedAnswer = view.getText().toString().trim();
                    checkAnswer(triedAnswer);
                    handled = true;
                }
                return handled;
            }
        });

        setTypefaces();

        refreshLevelProgress(false);

        final View activityRootView = findViewById(R.id.question_detail_parent_layout);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Height the content view lost to the window; more than 100 px counts as the soft
                // keyboard. Example: root 1920, content 1200 gives 720, so the keyboard is treated
                // as shown.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {
                    isKeyboardVisible = true;
                    // An open keyboard stops the idle hand and closes the hint panel so the two do
                    // not overlap.
                    cancelHandOfGodAnimation();
                    if (isHintPanelVisible) {
                        hideHintPanel();
                    }
                } else {
                    isKeyboardVisible = false;
                }
                ThinkUtils.debugLog(TAG, "KEYBOARD HIDDEN " + heightDiff + isKeyboardVisible);
            }
        });
        ((ImageButton) findViewById(R.id.help_button)).setBackgroundResource(R.drawable.help_animation_drawable);
        if (handOfGodAnim == null) {
            handOfGodAnim = AnimationUtils.loadAnimation(this, R.anim.hand_of_god_anim);
        }
        if (helpDrawable == null) {
            // Cast works because the line above set help_animation_drawable as the button
            // background.
            helpDrawable = (AnimationDrawable) findViewById(R.id.help_button).getBackground();
        }

        handOfGodAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Returns the help icon to its first frame, hides the hand and queues another run in
            // 5000 ms, so the hint repeats until cancelHandOfGodAnimation clears the queue.
            @Override
            public void onAnimationEnd(Animation animation) {
                helpDrawable.stop();
                helpDrawable.selectDrawable(0);
                findViewById(R.id.hand_of_god_view).setVisibility(View.GONE);
                if (handOfGodHandler != null)
                    handOfGodHandler.sendEmptyMessageDelayed(1, 5 * 1000);
            }
        });

        // The end listener above checks handOfGodHandler for null because it may run before this
        // line or after onDestroy.
        if (handOfGodHandler == null) {
            handOfGodHandler = new HandOfGodHandler(this);
        }

        // Starts the banner, note and question chain for the first question.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThinkUtils.startBackgroundMusic(this);
        ThinkUtils.debugLog(TAG, "onResume" + System.currentTimeMillis());
        // Example: stopped at t and resumed at t + 45000 ms gives 45000 > 30000, so the screen
        // closes instead of resuming.
        if (System.currentTimeMillis() - lastStopTimeStamp > TIME_TO_SHOW_CATEGORY_AGAIN) {
            onBackPressed();
        }
        // Refreshes the hint panel text so it shows the current hint count and hint state after
        // returning, for example from the store popup opened by the use-hint button.
        setHintPanelTexts(currentQuestion.isHintUsed());
    }

    /**
     * Holds the activity only weakly so delayed messages do not keep it alive; any message, what 0
     * or 1, starts the hand animation.
     */
    static class HandOfGodHandler extends Handler {
        private WeakReference<GamePlayAcitivity> ref = null;

        public HandOfGodHandler(GamePlayAcitivity obj) {
            ref = new WeakReference<GamePlayAcitivity>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ref.get().startHandOfGodAnimation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ThinkUtils.debugLog(TAG, "onStop" + System.currentTimeMillis());

        // Read by onResume to measure how long the screen was away.
        lastStopTimeStamp = System.currentTimeMillis();
        cancelHandOfGodAnimation();
        ThinkUtils.checkForAudioPlayback(this);
        EasyTracker.getInstance(this).activityStop(this);
        FlurryAgent.onEndSession(this);
        ThinkUtils.stoptBackgroundMusic();

    }
    @Override
    public void onStart() {
        super.onStart();
        // Report the activity start to Analytics
        EasyTracker.getInstance(this).activityStart(this);
        // Start the flurry analytics session
        FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending hand message; nulling the field makes the later null checks skip
        // scheduling.
        handOfGodHandler.removeCallbacksAndMessages(null);
        handOfGodHandler = null;
    }

    private void init() {
        // Clears any hand left from the previous question before the banner chain begins.
        cancelHandOfGodAnimation();
        showLevel();

    }

    private void showLevel() {

        if (isShowLevel) {
            soundManager.playSound(R.raw.woosh);
            cancelHandOfGodAnimation();
            refreshLevelProgress(false);
            // Example: level name "Level 3" with 5 levels gives "Level 3 / 05". When the banner
            // finishes, OnComplete receives ShowCategory.
            noteViewManager.showLevel(
                    String.format("%s / %02d", currentQuestion.getLevel().getName(), ThinkGame.getLevels().size()),
                    OnCompleteState.ShowCategory);
        } else {
            showCategory();
        }

    }

    private void showNotes() {
        cancelHandOfGodAnimation();
        // With a before-note, the question is drawn only after the note finishes (RenderQuestion);
        // otherwise it is drawn at once.
        if (currentQuestion.getBeforeNote() != null) {
            renderNote(currentQuestion.getBeforeNote(), OnCompleteState.RenderQuestion);
            soundManager.playSound(R.raw.woosh);

        } else {
            renderCurrentQuestion();
        }
    }

    private void showCategory() {
        if (isShowCategory) {
            cancelHandOfGodAnimation();
            soundManager.playSound(R.raw.woosh);
            // The banner reports ShowNotes on completion, which continues with showNotes.
            noteViewManager.showCategory(currentQuestion.getCategory(), OnCompleteState.ShowNotes);

        } else
            showNotes();
    }

    /**
     * Prepares a fresh attempt: hint mode off, hint index back to the start, old status cleared,
     * and the idle hand queued for 5000 ms.
     */
    private void renderCurrentQuestion() {
        isHintModeActive = false;
        currentQuestion.resetHintIndex();
        if (status != null) {
            status.reset();
        }
        // Start Hand Of god handler
        if (handOfGodHandler != null)
            handOfGodHandler.sendEmptyMessageDelayed(0, 5 * 1000);

        // The canvas is created once and reused; later questions clear the old images from the
        // layout first.
        if (thinkCanvas == null) {
            thinkCanvas = new ThinkCanvas();
        } else {
            thinkCanvas.clearCanvas(questionParentLayout);
        }
        ThinkUtils.debugLog(TAG, "renderCurrentQuestion");
        thinkCanvas.renderQuestionImages(questionParentLayout, currentQuestion.getImages());
        answerViewManager.setState(ThinkAnswerViewManager.AnswerViewState.Default);
        answerViewManager.setText("");
    }

    private void checkAnswer(String enteredText) {
        cancelHandOfGodAnimation();
        // Taken before the check so hint-mode logging names the symbol that was being asked for.
        ThinkImage currentHintImage = currentQuestion.getCurrentHintImage();
        if (enteredText.length() > 0) {
            this.status = currentQuestion.checkAnswer(enteredText, isHintModeActive);
            // Correct and ExactMatch are both treated as success; InCorrect gets its own branch,
            // and any other status falls through to the "almost" branch.
            if (status.answerStaus == ThinkAnswerStatus.AnswerStatus.Correct
                    || status.answerStaus == ThinkAnswerStatus.AnswerStatus.ExactMatch) {
                answerViewManager.setState(ThinkAnswerViewManager.AnswerViewState.Correct);
                if (isHintModeActive) {
                    answerViewManager.setText(currentHintImage.getAnswer());
                    HashMap<String, String> SL = new HashMap<String, String>();
                    SL.put("SL", currentHintImage.getAnswer());
                    ThinkEventsManager.logEvent(this, "SymbolAttemptSuccess", SL);
                } else {
                    answerViewManager.setText(currentQuestion.getAnswer());
                    ThinkEventsManager.logEvent(this, "QuestionAttemptSuccess");
                }
                soundManager.playSound(R.raw.correct);
                // check if any credit is to be awarded
                ThinkFreeCreditsItem.provideCreditsForAnsweringQuestions(this, currentQuestion.getLevel()
                        .getId(), currentQuestion.getId());
            } else if (this.status.answerStaus == ThinkAnswerStatus.AnswerStatus.InCorrect) {
                HashMap<String, String> UI = new HashMap<String, String>();
                UI.put("UI", enteredText);
                if (isHintModeActive) {
                    UI.put("SL", currentHintImage.getAnswer());
                    ThinkEventsManager.logEvent(this, "SymbolAttemptFailure", UI);
                } else {
                    ThinkEventsManager.logEvent(this, "QuestionAttemptFailure", UI);
                }

                answerViewManager.setState(ThinkAnswerViewManager.AnswerViewState.InCorrect);
                soundManager.playSound(R.raw.incorrect);
            } else {
                HashMap<String, String> UI = new HashMap<String, String>();
                UI.put("UI", enteredText);
                if (isHintModeActive) {
                    UI.put("SL", currentHintImage.getAnswer());
                    ThinkEventsManager.logEvent(this, "SymbolAttemptAlmost", UI);
                } else {
                    ThinkEventsManager.logEvent(this, "QuestionAttemptAlmost", UI);
                }
                answerViewManager.setState(ThinkAnswerViewManager.AnswerViewState.AlmostCorrect);
                soundManager.playSound(R.raw.incorrect);
            }
            // A status prompt takes priority: it is shown once the keyboard is hidden, and its
            // ProcessAnswer callback continues the flow.
            if (this.status.prompt != null) {
                hideKeyboard(new IKeyboardHiddenListener() {
                    @Override
                    public void onKeyBoardHidden() {
                        if (promptPopupManager != null)
                            promptPopupManager.showPopup(status.prompt.getMessage(), OnCompleteState.ProcessAnswer,
                                    isKeyboardVisible);
                    }

                });
            } else if(!currentQuestion.isAnswered() && !isHintModeActive && enteredText.trim().contains(" ")){
                final ThinkPrompt alternatePrompt = currentQuestion.getPromptForUserInputWordThatIsPartOfAnswer(enteredText);
                if(alternatePrompt != null){
                    hideKeyboard(new IKeyboardHiddenListener() {
                        @Override
                        public void onKeyBoardHidden() {
                                promptPopupManager.showPopup(alternatePrompt.getMessage(), OnCompleteState.ProcessAnswer,
                                        isKeyboardVisible);
                        }

                    });
                }else 
                    processAnswer();
            } else {
                processAnswer();
            }
        } else {
            answerViewManager.setState(ThinkAnswerViewManager.AnswerViewState.Default);
        }
    }

    /**
     * Passes a null state to the popup, so its completion reaches OnComplete as null and nothing
     * follows.
     */
    private void showPrompt(final ThinkPrompt prompt, final boolean isAnimating) {

        hideKeyboard(new IKeyboardHiddenListener() {
            @Override
            public void onKeyBoardHidden() {

                if (soundManager != null)
                    soundManager.playSound(R.raw.woosh);
                if (promptPopupManager != null)
                    promptPopupManager.showPopup(prompt.getMessage(), null, isAnimating);

            }
        });

    }

    /**
     * If the question is now answered, shows the full answer and moves on. If the check succeeded
     * but the question is still open (a hint symbol solved), status becomes InCorrect and
     * refreshUI moves to the next hint. Any other result leaves the screen as it is.
     */
    private void processAnswer() {
        if (currentQuestion.isAnswered()) {
            if (isHintModeActive) {
                thinkCanvas.resetWithAnimation(questionParentLayout);
            }
            answerViewManager.setText(currentQuestion.getAnswer());
            OnQuestionAnswered();
            hideKeyboard(null);

        } else if (status.answerStaus == ThinkAnswerStatus.AnswerStatus.Correct
                || status.answerStaus == ThinkAnswerStatus.AnswerStatus.ExactMatch) {
            // Replacing status means a later processAnswer, for example from a popup callback, no
            // longer sees this attempt as correct.
            status = new ThinkAnswerStatus();
            status.answerStaus = ThinkAnswerStatus.AnswerStatus.InCorrect;
            refreshUI();
            hideKeyboard(null);
        }

    }

    private void refreshUI() {
        // Single-image questions only show the current hint image's prompt; others reset the
        // canvas and, once a hint is used, zoom to the hint image and show its prompt when the
        // zoom ends.
        if (currentQuestion.IsSingleImageQuestion()) {
            showPrompt(currentQuestion.getCurrentHintImage().getDefaultPrompt(), isKeyboardVisible);
        } else {
            thinkCanvas.reset();

            answerViewManager.setState(ThinkAnswerViewManager.AnswerViewState.Default, true);
            if (currentQuestion.isHintUsed()) {
                final ThinkImage img = currentQuestion.getCurrentHintImage();
                thinkCanvas.focusOnImage(questionParentLayout, img, new IViewManagerCallback() {

                    @Override
                    public void OnComplete(OnCompleteState state) {
                        showPrompt(img.getDefaultPrompt(), isKeyboardVisible);
                    }
                });
            }

        }

    }

    /**
     * Animated form: fade in, after 500 ms slide across the parent for 300 ms from lastProgress to
     * the new fraction, then fade out from 800 ms. Example: 0.2 to 0.4 slides the glow from 20% to
     * 40% of the parent width. Otherwise a 10 ms fade-out just hides it.
     */
    private AnimationSet getGlowAnimation(Boolean isAnimated) {
        AnimationSet set = new AnimationSet(false);
        if (isAnimated) {
            Animation glow1 = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            float startProgress = lastProgress;
            // Used directly as a RELATIVE_TO_PARENT multiplier, so the value works here as a 0 to
            // 1 fraction.
            float endProgres = currentQuestion.getLevel().getProgressPercentage();

            set.addAnimation(glow1);
            TranslateAnimation anim1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, startProgress,
                    Animation.RELATIVE_TO_PARENT, endProgres, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

            anim1.setStartOffset(500);
            anim1.setDuration(300);
            set.addAnimation(anim1);

            Animation glow2 = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            glow2.setStartOffset(800);
            set.addAnimation(glow2);

        } else {
            Animation glow3 = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            glow3.setDuration(10);
            set.addAnimation(glow3);
        }

        // Keeps the final state of the set after it ends instead of snapping back.
        set.setFillAfter(true);
        return set;
    }

    private void refreshLevelProgress(boolean isAnimated) {

        // Scales the bar horizontally from lastProgress to the level's current fraction about a
        // pivot at (1, 1) px. Example: 0.25 to 0.5 doubles the drawn width.
        ScaleAnimation anim = new ScaleAnimation(lastProgress, currentQuestion.getLevel().getProgressPercentage(), 1f, 1f, 1f, 1f);
        if (isAnimated) {
            anim.setDuration(300);
            anim.setStartOffset(500);
        } else {
            anim.setDuration(10);
        }
        anim.setInterpolator(new DecelerateInterpolator());

        findViewById(R.id.progress_glow_image).startAnimation(getGlowAnimation(isAnimated));
        anim.setFillAfter(true);
        findViewById(R.id.progress_indicator_view).startAnimation(anim);

        // Stored after both animations are built, so the next call starts where this one ended.
        lastProgress = currentQuestion.getLevel().getProgressPercentage();

    }

    /**
     * After a correct answer: updates progress, stops the hand, and on delays shows the after-note
     * or loads the next question, with a separate canvas wipe.
     */
    private void OnQuestionAnswered() {

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (currentQuestion.getAfterNote() != null) {
                    renderNote(currentQuestion.getAfterNote(), OnCompleteState.LoadNextQuestion);
                } else
                loadNextQuestion();
            }

        }.sendEmptyMessageDelayed(1, isHintModeActive && !currentQuestion.IsSingleImageQuestion() ? 1450 : 800);

        if (!isHintModeActive || currentQuestion.IsSingleImageQuestion())
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    thinkCanvas.resetCompleteCanvas(questionParentLayout);
                }

            }.sendEmptyMessageDelayed(1, 400);

        refreshLevelProgress(true);
        cancelHandOfGodAnimation();

    }

    private void loadNextQuestion() {
        ThinkQuestion nextQuestion = null;
        // No unanswered question left in this level means the level is done, so the next question
        // comes from the game's current level instead.
        if (currentQuestion.getLevel().getCurrentUnAnsweredQuestion() == null) {
            // Level id 4 lets the game switch its question sequence before the next question is
            // picked.
            if (ThinkGame.getInstance().getCurrentLevel().getId() == 4) {
                ThinkGame.getInstance().switchQuestionSequenceIfNeeded();
            }
            nextQuestion = thinkGame.getCurrentLevel().getCurrentUnAnsweredQuestion();
            if (nextQuestion != null) {
                ThinkFreeCreditsItem.checkAndAwardCreditsForLevelCompletion(this, nextQuestion
                        .getLevel().getId());
                // Event parameters come from the list registered for "Chapter1-Unlocked", while
                // the event name uses the next level's id, such as "Chapter2-Unlocked".
                Map<String,String> params = ThinkEventsManager.populateMissingParameter(ThinkEventsManager.getInstance().getEventParameterList(String.format("Chapter%d-Unlocked", 1)), new HashMap<String, String>());
                ThinkEventsManager.logEvent(this, String.format("Chapter%d-Unlocked", nextQuestion.getLevel()
                        .getId()),params);
            }

        } else {
            nextQuestion = currentQuestion.getLevel().getCurrentUnAnsweredQuestion();
            // Interstitial ads appear only for players with none of premium, platinum or ad
            // removal, and only on levels with id above 3.
            if (!mPlayer.hasPurchasedPremium(this) && !mPlayer.hasPurchasedPlatinum(this) && !mPlayer.hasAdRemoved(this))
                if (thinkGame.getCurrentLevel().getId() > 3) {
                    showAd();
                }
        }
        // No next question anywhere ends the game: the game-over screen opens and this one
        // finishes.
        if (nextQuestion == null) {
            startActivity(new Intent(this, GameOverActivity.class));
            finish();
        } else {
            currentQuestion = null;
            setCurrentQuestion(nextQuestion);
            // Restarts the banner, note and question chain for the new question.
            init();
        }

    }

    private void showAd() {
        IncentivizedVideosManager.showInGameInterstitialAd(GamePlayAcitivity.this);
    }

    /**
     * Displays an ad from the configured ad space into a new FrameLayout when one is ready;
     * otherwise it does nothing.
     */
    public static void showFlurryAd(final Context context) {
        ThinkUtils.debugLog(TAG, "is flurry ad ready:--------"+FlurryAds.isAdReady(context.getString(R.string.FLURRY_AD_SPACE)));
        ThinkUtils.debugLog(TAG, "ad space id:--------"+context.getString(R.string.FLURRY_AD_SPACE));
        
        FrameLayout frame = new FrameLayout(context);
        FlurryAds.enableTestAds(true);
      
        if (FlurryAds.isAdReady(context.getString(R.string.FLURRY_AD_SPACE))) {
            FlurryAds.displayAd(context, context.getString(R.string.FLURRY_AD_SPACE), frame);
           new FlurryAdListener() {
			
			@Override
			public void spaceDidReceiveAd(String arg0) {
				
			}
			
			@Override
			public void spaceDidFailToReceiveAd(String arg0) {
				
			}
			
			@Override
			public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
				return true;
			}
			
			@Override
			public void onRendered(String arg0) {
				
			}
			
			@Override
			public void onRenderFailed(String arg0) {
				
			}
			
			@Override
			public void onApplicationExit(String arg0) {
				
			}
			
			@Override
			public void onAdOpened(String arg0) {
				
			}
			
			@Override
			public void onAdClosed(String arg0) {
				ThinkUtils.cancelProgress();
			}
			
			@Override
			public void onAdClicked(String arg0) {
				ThinkUtils.cancelProgress();
			}

			@Override
			public void onVideoCompleted(String arg0) {
				
			}
		} ;
        }
    }

    /**
     * Logs the question and computes the banner flags for it.
     */
    private void setCurrentQuestion(ThinkQuestion question) {
        ThinkUtils.debugLog(TAG, "THINK file name QUESTION IS:----" + question.getFileName());
        ThinkUtils.debugLog(TAG, "THINK id QUESTION IS:----" + question.getId());
        ThinkUtils.debugLog(TAG, "THINK answer QUESTION IS:----" + question.getAnswer());
        ThinkUtils.debugLog(TAG, "THINK sequence QUESTION IS:----" + question.getSequence());
        this.currentQuestion = question;
        // The level banner appears only for the first question of a level.
        isShowLevel = currentQuestion.isFirstQuestion();
        // Compared before the next line stores the category, so consecutive questions in one
        // category show the category banner just once.
        isShowCategory = !ThinkGame.getInstance().IsCurrentCategorySame(currentQuestion.getCategory());
        thinkGame.setCurrentCategory(currentQuestion.getCategory());
    }

    /**
     * Waits for the keyboard to close, then lets the note manager show the note; it calls
     * OnComplete with the given state when done.
     */
    private void renderNote(final ThinkNote note, final OnCompleteState state) {

        hideKeyboard(new IKeyboardHiddenListener() {
            @Override
            public void onKeyBoardHidden() {
                noteViewManager.renderNote(note, currentQuestion, state);
            }
        });

    }

    /**
     * If the keyboard is already hidden, the listener runs at once. Otherwise the flag is cleared
     * first, and the listener runs only when the IME reports RESULT_HIDDEN or
     * RESULT_UNCHANGED_HIDDEN; RESULT_SHOWN restores the flag.
     */
    private void hideKeyboard(final IKeyboardHiddenListener listner) {
        if (!isKeyboardVisible) {
            if (listner != null)
                listner.onKeyBoardHidden();
            return;
        }
        else {
            isKeyboardVisible = false;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        ResultReceiver reciver = new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                try {
                    super.onReceiveResult(resultCode, resultData);
                    if (resultCode == InputMethodManager.RESULT_HIDDEN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
                        if (listner != null)
                            listner.onKeyBoardHidden();
                    } else if (resultCode == InputMethodManager.RESULT_SHOWN) {
                        isKeyboardVisible = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        imm.hideSoftInputFromWindow(answerEditText.getWindowToken(), 0, reciver);
    }

    /**
     * Closes the hint panel first so it does not sit under the keyboard, and marks the keyboard
     * visible before the IME answers.
     */
    private void showKeyboard() {
        if (isHintPanelVisible)
            hideHintPanel();

        isKeyboardVisible = true;
        cancelHandOfGodAnimation();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ResultReceiver reciver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                    isKeyboardVisible = false;
                } else if (resultCode == InputMethodManager.RESULT_SHOWN) {
                    isKeyboardVisible = true;
                }
            }
        };
        imm.showSoftInput(answerEditText, 0, reciver);
    }

    /**
     * The flag turns true only when the push animation ends, so use-hint and ask-friends taps
     * during the slide-in are ignored.
     */
    private void showHintPanel(boolean isHintAlreadyUsed) {

        Animation hintPanelPushAnimation = AnimationUtils.loadAnimation(this, R.anim.hint_panel_push_from_top);
        hintPanelPushAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isHintPanelVisible = true;
            }
        });
        View parent = findViewById(R.id.hint_parent_layout);
        parent.setVisibility(View.VISIBLE);
        parent.startAnimation(hintPanelPushAnimation);
        findViewById(R.id.hint_triangle).setVisibility(View.VISIBLE);
        setHintPanelTexts(isHintAlreadyUsed);

    }

    /**
     * Example: with 1 hint left the text reads "1 hint", with 3 it reads "3 hints"; platinum
     * players see the unlimited text, and a used hint switches the button to the next-step label.
     */
    private void setHintPanelTexts(boolean isHintAlreadyUsed){
        TextView tv = (TextView) findViewById(R.id.hint_label);
        if (isHintAlreadyUsed) {

            tv.setText(String.format(getString(R.string.hint_already_used_text), currentQuestion.getCategory()));
            ((Button) findViewById(R.id.use_hint)).setText(getString(R.string.next_step));
        } else {
            if (mPlayer.hasPurchasedPlatinum(this))
                tv.setText("Hints will guide you to the right answer.\nYou have unlimited hints.");
            else {
                tv.setText(Html.fromHtml("Hints will guide you to the right answer.<br/>You have " + "<b>"
                        + mPlayer.getHintsRemaining() + " hint" + (mPlayer.getHintsRemaining() == 1 ? "" : "s") + "</b>"
                        + " remaining.<br/>Answering question: " + currentQuestion.getCategory()));
               
            }
            ((Button) findViewById(R.id.use_hint)).setText(getString(R.string.use_hint_text));
        }
    
    }

    /**
     * The panel's visibility is left as it is; the pull animation carries it away, and the flag
     * clears only when that animation ends.
     */
    private void hideHintPanel() {
        Animation hideHintPanelAnimation = AnimationUtils.loadAnimation(this, R.anim.hint_panel_pull_from_top);
        hideHintPanelAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isHintPanelVisible = false;
            }
        });

        View parent = findViewById(R.id.hint_parent_layout);
        parent.startAnimation(hideHintPanelAnimation);
        findViewById(R.id.hint_triangle).setVisibility(View.GONE);

        soundManager.playSound(R.raw.woosh);
    }

    public void populateQuestions() {
    }

    /**
     * True when the capture is narrower than 690 or shorter than 890 px in either dimension.
     * Example: 600 x 1000 gives true, 720 x 1000 gives false.
     */
    private boolean needFullImage(int[] size) {
        if (size[0] < 690 || size[1] < 890) {
            return true;
        }
        return false;
    }

    /**
     * Captures the canvas area, composes it over the postcard image and writes it as a JPEG,
     * quality 90, to the app folder on external storage, where genericShare picks it up.
     */
    public void takeQuestionScreenShot() {
        final String mPath = Environment.getExternalStorageDirectory().toString() + "/" + Constants.APPS_SDCARD_PATH;
        ThinkUtils.debugLog(TAG, "SCREEN SHOT PATH " + mPath);
        Bitmap bitmap;
        View v1 = findViewById(R.id.think_canvas_parent_layout);

        v1.setDrawingCacheEnabled(true);
        // The drawing cache is copied into a new bitmap because the cache is released when
        // disabled below.
        bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        Bitmap postcard = ThinkUtils.getDownSampledBitmap(this, "Postcard.png", null);
        int[] size = { bitmap.getWidth(), bitmap.getHeight() };
        Bitmap screenShot;
        Canvas mCanvas;
        // Small captures get a canvas of their own size with the postcard drawn underneath. Larger
        // ones are scaled into a 690 x 890 postcard, into the rect from (100, 100) to the postcard
        // size minus 140; a 690 x 890 postcard gives a 450 x 650 area.
        if (needFullImage(size)) {
            screenShot = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(screenShot);
            mCanvas.drawBitmap(postcard, 0, 0, new Paint());
            mCanvas.drawBitmap(bitmap, 0, 0, new Paint());
        } else {
            int postCardWidth = 690, postCardHeight = 890;
            int marginWidth = 140, marginHeight = 140;
            screenShot = Bitmap.createBitmap(postCardWidth, postCardHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(screenShot);
            mCanvas.drawBitmap(postcard, 0, 0, new Paint());

            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect target = new Rect(100, 100, postcard.getWidth() - marginWidth, postcard.getHeight() - marginHeight);
            mCanvas.drawBitmap(bitmap, src, target, new Paint());
        }

        v1.setDrawingCacheEnabled(false);

        File dir = new File(mPath);
        dir.mkdirs();
        final File imageFile = new File(dir, Constants.SCREENSHOT_FILE_NAME);

        try {
            OutputStream fout = new FileOutputStream(imageFile);

            screenShot.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failed write removes any partial file so the share step does not attach it.
            imageFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            imageFile.delete();
        }

        bitmap.recycle();
    }

    @Override
    public void OnComplete(OnCompleteState currentCallbackState) {
        // A null state, such as one from showPrompt, is ignored.
        if (currentCallbackState != null)
            switch (currentCallbackState) {
            case ShowCategory: {
                showCategory();
                break;
            }
            case RenderQuestion: {
                renderCurrentQuestion();
                break;
            }
            case ProcessAnswer: {
                processAnswer();
                break;
            }
            case ShowNotes: {
                showNotes();
                break;
            }
            case LoadNextQuestion:
                loadNextQuestion();

            }
    }

    /**
     * Reapplies the animated background so the frames play from a fresh drawable; posting to the
     * button delays start until the view has processed the change.
     */
    private void startHandOfGodAnimation() {

        handOfGodAnim.reset();
        findViewById(R.id.hand_of_god_view).setVisibility(View.VISIBLE);
        findViewById(R.id.hand_of_god_view).setAnimation(handOfGodAnim);

        handOfGodAnim.startNow();
        ((ImageButton) findViewById(R.id.help_button)).setBackgroundResource(R.drawable.help_animation_drawable);
        findViewById(R.id.help_button).post(new Runnable() {
            @Override
            public void run() {
                try {
                    helpDrawable = (AnimationDrawable) findViewById(R.id.help_button).getBackground();
                } catch (Exception e) {
                    // If the background is not an AnimationDrawable, it is set again and cast once
                    // more.
                    findViewById(R.id.help_button).setBackgroundResource(R.drawable.help_animation_drawable);
                    helpDrawable = (AnimationDrawable) findViewById(R.id.help_button).getBackground();

                }

                helpDrawable.start();
            }
        });

    }

    /**
     * Removes every pending hand message, returns the help button to its static selector and hides
     * the hand; exceptions are only logged so callers keep running.
     */
    private void cancelHandOfGodAnimation() {
        if (handOfGodHandler != null)
            handOfGodHandler.removeCallbacksAndMessages(null);
        try {
            ThinkUtils.debugLog(TAG, "cancelHandOfGodAnimation ");
            ((ImageButton) findViewById(R.id.help_button)).setBackgroundResource(R.drawable.help_selector);
            handOfGodAnim.cancel();
            findViewById(R.id.hand_of_god_view).clearAnimation();
            findViewById(R.id.hand_of_god_view).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Also reached from the onResume timeout and from the back arrow and logo; it frees the canvas
     * drawables, plays the reverse transition and clears the via-screen marker.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        ThinkUtils.unbindDrawables(questionParentLayout);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        ThinkUtils.playSecondarySounds(this, R.raw.woosh);
        ThinkGame.setViaScreen(null);

    }

    private void activateHintMode() {
        isHintModeActive = true;
        refreshUI();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.note_category_parent_layout) {
            // taps on the note overlay are consumed without action
        } else if (id == R.id.question_detail_parent_layout || id == R.id.think_canvas_parent_layout) {
            // Tapping the question area toggles the keyboard.
            if (isKeyboardVisible) {
                hideKeyboard(null);
            } else {
                showKeyboard();
            }

        } else if (id == R.id.ask_friends) {
            // Acts only once the hint panel has fully slid in: save the screenshot first, then
            // share it.
            if (isHintPanelVisible) {
                takeQuestionScreenShot();
                soundManager.playSound(R.raw.woosh);
                ThinkEventsManager.logEvent(GamePlayAcitivity.this, "InGameHintAskTap");
                genericShare();
            }

        } else if (id == R.id.use_hint) {
            if (isHintPanelVisible) {
                hideHintPanel();
                
                // When consumeHint returns false, the store popup for buying hints opens; when it
                // returns true, hint mode starts on the current question.
                if(!mPlayer.consumeHint(this,currentQuestion)) {
                	 Intent in = new Intent(GamePlayAcitivity.this, StorePopupActivity.class);
	                 ThinkGame.setViaScreen("Popup");
	                 in.putExtra("POPUP_TYPE", PopupActivity.PopupType.BUY_HINTS_POPUP);
	                 GamePlayAcitivity.this.startActivity(in);
	                 soundManager.playSound(R.raw.woosh);
                	 ThinkEventsManager.logEvent(GamePlayAcitivity.this, "OutofHintsPopupShown");
                }
                else {
                    activateHintMode();
                    ThinkEventsManager.logEvent(GamePlayAcitivity.this, "InGameUseAHintTap");
                }
            }

        } else if (id == R.id.help_button || id == R.id.help_button_layout) {
            soundManager.playSound(R.raw.woosh);
            cancelHandOfGodAnimation();
            // In hint mode the help button replays the current hint image's prompt after the
            // keyboard closes; otherwise it toggles the hint panel.
            if (isHintModeActive) {
                hideKeyboard(new IKeyboardHiddenListener() {

                    @Override
                    public void onKeyBoardHidden() {
                        showPrompt(currentQuestion.getCurrentHintImage().getDefaultPrompt(), true);
                    }
                });

            } else {
                hideKeyboard(null);
                if (isHintPanelVisible){
                    hideHintPanel();
                    ThinkEventsManager.logEvent(GamePlayAcitivity.this, "InGameCancelUseHintTap");
                }
                else{
                    ThinkEventsManager.logEvent(GamePlayAcitivity.this, "InGameHintTap");
                    showHintPanel(currentQuestion.isHintUsed());
                }
            }

        } else if (id == R.id.answer_edit_text) {
            showKeyboard();

        } else if (id == R.id.left_arrow || id == R.id.think_icon) {
            onBackPressed();
        }
    }

    /**
     * Registers or updates a MediaStore image row with this description, then shares a file Uri to
     * the saved JPEG; the same text goes to the clipboard and the share intent.
     */
    private void genericShare() {

        final File f = new File(Environment.getExternalStorageDirectory().toString() + "/" + Constants.APPS_SDCARD_PATH + "/" + Constants.SCREENSHOT_FILE_NAME);
        final ContentValues values = new ContentValues(2);
        values.put("mime_type", "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, Constants.SCREENSHOT_FILE_NAME);
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID },
                MediaStore.Images.ImageColumns.DESCRIPTION + "=?", new String[] { Constants.SCREENSHOT_FILE_NAME }, null);

        Uri uri;
        // An existing row with this description is updated in place; otherwise one is inserted.
        // Either way the shared Uri points at the file, not the row.
        if (cursor.moveToFirst()) {
            getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Images.ImageColumns.DESCRIPTION + "=?", new String[] { Constants.SCREENSHOT_FILE_NAME });

            uri = Uri.fromFile(f);
        } else {
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            uri = Uri.fromFile(f);
        }
        cursor.close();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        // The current level's first unanswered question's category fills both format arguments.
        String msg = String.format(getString(R.string.facebook_ask_friend),ThinkGame.getInstance()
                .getCurrentLevel().getCurrentUnAnsweredQuestion()
                .getCategory(),ThinkGame.getInstance()
                .getCurrentLevel().getCurrentUnAnsweredQuestion()
                .getCategory());
        new MyClipboardManager().copyToClipboard(this, msg);
        sendIntent.putExtra(Intent.EXTRA_TEXT,msg);
        Toast.makeText(this, "Your message has beed copied to clipboard",Toast.LENGTH_SHORT).show();
        // The image is attached only if the screenshot file exists, so a failed save still shares
        // the text.
        if (f.exists())
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Need help with this question");
        startActivity(Intent.createChooser(sendIntent, "Ask Friends..."));

    }

    /**
     * The answer field uses the regular face; the hint label and both hint-panel buttons use the
     * light face loaded in onCreate.
     */
    private void setTypefaces() {
        answerEditText.setTypeface(Typefaces.get(this, "fonts/OpenSans-Regular.ttf"));
        TextView tv = (TextView) findViewById(R.id.hint_label);
        tv.setTypeface(mNormalFont);
        ((Button) findViewById(R.id.ask_friends)).setTypeface(mNormalFont);
        ((Button) findViewById(R.id.use_hint)).setTypeface(mNormalFont);
    }

}
