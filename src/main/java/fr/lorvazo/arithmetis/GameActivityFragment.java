/*
 * Runs a 5x5 arithmetic grid game: the player drags tokens (numbers, operators, "=") from a
 * scrolling strip onto grid cells, and each cell's tag_value holds the token string it shows.
 * After a drop, the row, the column and both diagonals through that cell are read as five-token
 * equations, parsed and compared; correct ones are cleared, scored, and reduce linesLeft, and an
 * empty grid with no lines left raises the level. Game state comes from the instance Bundle, a
 * saved game in Preferences, or a fresh start, and gridValues mirrors the cell tags so the grid
 * can be saved. Coins pay for joker swaps and for moving the last-placed token.
 */
package fr.lorvazo.arithmetis;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import fr.lorvazo.arithmetis.expr.Expr;
import fr.lorvazo.arithmetis.expr.Parser;
import fr.lorvazo.arithmetis.helpers.Flavor;
import fr.lorvazo.arithmetis.helpers.MyCurrency;
import fr.lorvazo.arithmetis.helpers.Preferences;
import fr.lorvazo.arithmetis.helpers.SoundEffects;
import fr.lorvazo.arithmetis.widgets.CoinsPile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class GameActivityFragment extends Fragment implements View.OnTouchListener, View.OnDragListener, View.OnClickListener {

    /**
     * Select which five cells getTokens reads: row t, column t, the diagonal where x equals y, or
     * the diagonal where x plus y equals GAME_SIZE - 1.
     */
    private static final int DIRECTION_HORIZONTAL = 1;
    private static final int DIRECTION_VERTICAL = 2;
    private static final int DIRECTION_ANTISLASH = 3;
    private static final int DIRECTION_SLASH = 4;
    /**
     * Side length of the grid. gridValues holds GAME_SIZE*GAME_SIZE entries, and tokenValues is
     * refreshed from the first GAME_SIZE strip entries.
     */
    public static final int GAME_SIZE = 5;

    private TextView ncoins;
    private TextView ncoins_usable;

    /**
     * One int per cell in row-major order (index y*GAME_SIZE+x), with -1 for empty and otherwise a
     * Token.strToTokenValue code; it is what gets saved, so every change to a cell's tag_value
     * must be paired with setGridValue.
     */
    private int[] gridValues;

    SoundEffects soundEffects;

    private View rootView;
    /**
     * Score and level holder; it is serialized whole, and its context and views are reattached
     * after restore.
     */
    public Points points;
    /**
     * Codes of the first GAME_SIZE tokens of the strip, rebuilt by initNewToken and read by
     * testEndGame and saveGame.
     */
    public int[] tokenValues;
    /**
     * Grid cell of the last placement, still movable for MOVE_COST while non-null; while it is
     * set, grid drags use the move branch of onDrag.
     */
    public TextView lastPlayed;
    /**
     * Set false at touch-down and true once a drop or a cancelled drag has been handled, so the
     * ACTION_DRAG_ENDED that reaches every accepting cell restores the token only once.
     */
    public Boolean isDropped;

    private GameActivity mGameActivity;

    private CoinsPile coinsPile;

    /**
     * Upper bound passed to Token.newNumber; it follows the level on restore and on a start above
     * 1, and levelUp increments it.
     */
    private int maxNumber = 1;

    private TextView tvLinesLeft;
    /**
     * Formulas still to complete at this level; it starts equal to the level and displayScores
     * lowers it by the number of formulas, floored at 0.
     */
    private int linesLeft;

    /**
     * Record whether one drop has completed 2, 3 or 4 formulas during this level; levelUp resets
     * all three, and together they unlock achievementUnlockAllDone.
     */
    private Boolean x2done;
    private Boolean x3done;
    private Boolean x4done;

    private TokensAdapter mAdapter;
    /**
     * Adapter index the dragged strip token was removed from, so a cancelled drag or ACTION_UP
     * reinserts it at the same place.
     */
    private int positionDragFrom;

    private View viewJokers;

    /**
     * Cell view ids indexed [y][x]: the outer index is the row, so poss[1][0] is the first cell of
     * the second row.
     */
    private static final int[][] poss = {
            {R.id.pos1x1, R.id.pos2x1, R.id.pos3x1, R.id.pos4x1, R.id.pos5x1},
            {R.id.pos1x2, R.id.pos2x2, R.id.pos3x2, R.id.pos4x2, R.id.pos5x2},
            {R.id.pos1x3, R.id.pos2x3, R.id.pos3x3, R.id.pos4x3, R.id.pos5x3},
            {R.id.pos1x4, R.id.pos2x4, R.id.pos3x4, R.id.pos4x4, R.id.pos5x4},
            {R.id.pos1x5, R.id.pos2x5, R.id.pos3x5, R.id.pos4x5, R.id.pos5x5},
    };
    /**
     * Score overlay ids, laid out the same [y][x] way as poss.
     */
    private static final int[][] possPts = {
            {R.id.pos1x1pts, R.id.pos2x1pts, R.id.pos3x1pts, R.id.pos4x1pts, R.id.pos5x1pts},
            {R.id.pos1x2pts, R.id.pos2x2pts, R.id.pos3x2pts, R.id.pos4x2pts, R.id.pos5x2pts},
            {R.id.pos1x3pts, R.id.pos2x3pts, R.id.pos3x3pts, R.id.pos4x3pts, R.id.pos5x3pts},
            {R.id.pos1x4pts, R.id.pos2x4pts, R.id.pos3x4pts, R.id.pos4x4pts, R.id.pos5x4pts},
            {R.id.pos1x5pts, R.id.pos2x5pts, R.id.pos3x5pts, R.id.pos4x5pts, R.id.pos5x5pts},
    };


    /**
     * Cell of the drop that completed formulas; displayScore measures each cell's distance from it
     * to stagger the animations.
     */
    private int droppedX;
    private int droppedY;

    @Override
    public void onClick(View v) {
        // Only the jokers view registers this click listener, and only outside Flavor.FAMILY.
        switch (v.getId()) {
            case R.id.view_jokers:
                mGameActivity.showGetCoinsDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Points must be Serializable; its context and view fields are not relied on after restore
        // and are set again in onCreateView.
        outState.putSerializable("points", points);

        outState.putIntArray("token.values", tokenValues);
        outState.putIntArray("grid.values", gridValues);

        outState.putInt("lines.left", linesLeft);

        outState.putBoolean("x2.done", x2done);
        outState.putBoolean("x3.done", x3done);
        outState.putBoolean("x4.done", x4done);
    }

    public void saveGame() {
        // Writes the same fields as onSaveInstanceState; Preferences.getSavedGame in onCreateView
        // reads them back.
        Preferences.saveGame(mGameActivity, points, tokenValues, gridValues, linesLeft, x2done, x3done, x4done);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Steps run in a fixed order: views are looked up, state is taken from the first available
        // source (instance Bundle, then saved game, then the "start.level" argument), the adapter
        // is built once tokenValues exists because its constructor reads it, and
        // restoreTokensAndGrid fills the cells last.
        rootView = inflater.inflate(R.layout.activity_main, container, false);

        // mGameActivity was set in onAttach, which runs before onCreateView.
        soundEffects = SoundEffects.getInstance(mGameActivity);

        tvLinesLeft = (TextView) rootView.findViewById(R.id.linesleft);

        viewJokers = rootView.findViewById(R.id.view_jokers);

        // In FAMILY flavor the jokers view cannot be clicked, but it still accepts drags for token
        // changes.
        if (!Flavor.FAMILY) {
            viewJokers.setOnClickListener(this);
        }
        // The jokers view shares onDrag with the grid cells and is told apart there by its id.
        viewJokers.setOnDragListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = getResources().getDimensionPixelSize(R.dimen.buttons_elevation);
            Log.d("arith", "elevation: " + elevation);
            viewJokers.setElevation(elevation);
        }

        Preferences.SaveGameInfo savedGame = Preferences.getSavedGame(mGameActivity);

        // Usable coins are reset only for a brand new game, with nothing to restore.
        if (savedInstanceState == null && savedGame == null) {
            Coins.resetUsable(mGameActivity);
        }
        coinsPile = (CoinsPile) rootView.findViewById(R.id.tas_pieces);

        ncoins = (TextView) rootView.findViewById(R.id.ncoins);
        ncoins.setText("" + Coins.get(mGameActivity));

        ncoins_usable = (TextView) rootView.findViewById(R.id.ncoins_usable);
        ncoins_usable.setText("" + Coins.getUsable(mGameActivity));
        coinsPile.setQuantity(rootView, Coins.getUsable(mGameActivity));

        ImageView imgBag = (ImageView) rootView.findViewById(R.id.img_bag);
        // Currency.getInstance throws for locales without a supported country, and MyCurrency may
        // also fail; any exception leaves the bag image from the layout.
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            Log.d("arith", "currency: " + currency.getCurrencyCode());
            imgBag.setImageResource(MyCurrency.getBagImage(mGameActivity, currency.getCurrencyCode()));
        } catch (Exception ex) {
            // keep the image set in the layout
        }

        if (savedInstanceState != null) {

            // The deserialized Points carries only its data, so its context and the three
            // TextViews are reattached before redraw.
            points = (Points) savedInstanceState.getSerializable("points");
            points.context = mGameActivity;
            points.pointsView = (TextView) rootView.findViewById(R.id.points);
            points.addpointsView = (TextView) rootView.findViewById(R.id.addpoints);
            points.levelView = (TextView) rootView.findViewById(R.id.level);
            points.redraw();

            x2done = savedInstanceState.getBoolean("x2.done");
            x3done = savedInstanceState.getBoolean("x3.done");
            x4done = savedInstanceState.getBoolean("x4.done");

            linesLeft = savedInstanceState.getInt("lines.left");
            redisplayLinesLeft();

            tokenValues = savedInstanceState.getIntArray("token.values");
            gridValues = savedInstanceState.getIntArray("grid.values");

            // The number bound is kept equal to the restored level.
            maxNumber = points.level;
            mGameActivity.setLevel(points.level, false);

            coinsRedisplay();

        } else if (savedGame != null) {

            // Saved-game path: a fresh Points is bound to the views, and only its points and level
            // are copied in.
            points = new Points(mGameActivity, (TextView) rootView.findViewById(R.id.points),
                    (TextView) rootView.findViewById(R.id.addpoints), (TextView) rootView.findViewById(R.id.level));
            points.points = savedGame.points;
            points.level = savedGame.level;
            points.redraw();

            linesLeft = savedGame.linesLeft;
            redisplayLinesLeft();

            tokenValues = savedGame.tokenValues;
            gridValues = savedGame.gridValues;

            maxNumber = points.level;
            mGameActivity.setLevel(points.level, false);

            x2done = savedGame.x2done;
            x3done = savedGame.x3done;
            x4done = savedGame.x4done;

            coinsRedisplay();

        } else {
            // getInt returns 0 when the key is missing, and 0 falls through to the level-1 branch.
            int startLevel = getArguments().getInt("start.level");
            if (startLevel > 1 ) {
                initStructures(startLevel);
                points.redraw();

                mGameActivity.setLevel(startLevel, false);

                // lines to complete equal the level
                linesLeft = startLevel;
                // Lines to complete and number bound both equal the start level; with startLevel
                // 3, three formulas are needed and Token.newNumber gets 3.
                maxNumber = linesLeft;
                redisplayLinesLeft();

                mGameActivity.setLevel(startLevel, false);

                // multi-formula achievements
                x2done = false;
                x3done = false;
                x4done = false;

                MyApp.trackerSend("level" + startLevel, "Play", "Start", "level" + startLevel, null);
            } else {
                // Level-1 start: maxNumber keeps its field default of 1.
                initStructures(1);

                mGameActivity.setLevel(1, false);

                // lines to complete equal the level
                linesLeft = 1;
                redisplayLinesLeft();

                // multi-formula achievements
                x2done = false;
                x3done = false;
                x4done = false;

                MyApp.trackerSend("level" + points.level, "Play", "Start", "level" + points.level, null);
            }
        }

        // Portrait layouts carry tokens_list and landscape ones tokens_list_land; the strip
        // scrolls vertically only in the landscape case.
        Boolean land = false;
        RecyclerView tokensList = (RecyclerView) rootView.findViewById(R.id.tokens_list);
        if (tokensList == null) {
            tokensList = (RecyclerView) rootView.findViewById(R.id.tokens_list_land);
            land = true;
        }
        tokensList.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(mGameActivity, land? OrientationHelper.VERTICAL:OrientationHelper.HORIZONTAL, false);

        mAdapter = new TokensAdapter();

        tokensList.setAdapter(mAdapter);
        tokensList.setLayoutManager(mLayoutManager);

        // Runs after the adapter is set, because displayValue styling uses points.level, which is
        // already restored at this point.
        restoreTokensAndGrid();

        return rootView;
    }

    /**
     * Builds a new Points bound to the views, the opening five-token strip and an all-empty grid;
     * the caller sets lines left, flags and level display afterwards.
     */
    public void initStructures(int startLevel) {

        points = new Points(mGameActivity, (TextView)rootView.findViewById(R.id.points),
                (TextView)rootView.findViewById(R.id.addpoints), (TextView)rootView.findViewById(R.id.level));

        points.level = startLevel;

        if (startLevel == 1) {
            // The level-1 strip is made of fixed token codes, decoded elsewhere by
            // Token.tokenValueToStr.
            tokenValues = new int[] {
                    0,
                    1000,
                    0,
                    1002,
                    0,
            };
        } else {
            // Above level 1, three numbers are drawn by Token.newNumberAsInt for the level, with
            // two fixed codes placed between them.
            tokenValues = new int[]{
                    Token.newNumberAsInt(startLevel),
                    1000,
                    Token.newNumberAsInt(startLevel),
                    1002,
                    Token.newNumberAsInt(startLevel)
            };
        }

        gridValues = new int[GAME_SIZE * GAME_SIZE];
        // -1 marks every cell empty; restoreTokensAndGrid turns these into empty text and null
        // value tags.
        Arrays.fill(gridValues, -1);
    }

    public void restoreTokensAndGrid() {
        // First pass writes cell text from gridValues: i%GAME_SIZE is x and i/GAME_SIZE is y, so
        // i=7 gives x=2, y=1.
        for (int i = 0; i < gridValues.length; i ++ ) {
            String str = Token.tokenValueToStr(gridValues[i]);

            int x = i%GAME_SIZE;
            int y = i/GAME_SIZE;

            TextView tvPos = (TextView) rootView.findViewById(poss[y][x]);

            tvPos.setText(str);
        }
        // Second pass registers the drag listener, stores coordinates, clears pending scores and
        // restyles each cell from its own text.
        for (int x = 0; x < GAME_SIZE; x++) {
            for (int y = 0; y < GAME_SIZE; y++) {
                TextView tvPos = (TextView) rootView.findViewById(poss[y][x]);
                tvPos.setOnDragListener(this);
                tvPos.setTag(R.string.tag_x, x);
                tvPos.setTag(R.string.tag_y, y);
                tvPos.setTag(R.string.tag_scores, "");
                tvPos.setTag(R.string.tag_score_total, 0);
                String text = tvPos.getText().toString();
                displayValue(tvPos, text);
                // Empty text becomes a null value tag, which getTokens, onDrag and testEndGame all
                // treat as an empty cell.
                if ("".equals(text)) {
                    text = null;
                }
                tvPos.setTag(R.string.tag_value, text);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only a GameActivity host is kept; otherwise the field stays null, which several calls
        // below check before use.
        if (activity instanceof GameActivity) {
            mGameActivity = (GameActivity) activity;
        } else {
            mGameActivity = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mGameActivity = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the first pointer with id 0 starts a drag; other pointers are not consumed.
        if (motionEvent.getPointerId(0) <= 0) {
            boolean ret = true;
            // Touching the movable cell previews the move cost as "-1" on both coin counters,
            // while touching any other token withdraws the move offer.
            if (lastPlayed != null) {
                if (lastPlayed == view) {
                    Log.d("arith", "moving lastPlayed");
                    coinStartAnimation("-1");
                } else {
                    Log.d("arith", "moving other");
                    lastPlayed.setOnTouchListener(null);
                    lastPlayed = null;
                }
            }
            if(motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                Log.d("arith", "motion action down: " + view.getTag(R.string.tag_value));

                // Drop handlers ignore this ClipData and read the token from the local-state
                // view's tag_value.
                ClipData dragData = ClipData.newPlainText((String)view.getTag(), (String)view.getTag());
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(dragData, shadowBuilder, view, 0);

                // Strip tokens carry their ViewHolder in tag_viewholder and grid cells do not; in
                // the else branch lastPlayed is still set only if it is the touched view, which is
                // then hidden while dragged.
                TokensAdapter.ViewHolder viewHolder = (TokensAdapter.ViewHolder) view.getTag(R.string.tag_viewholder);

                // getAdapterPosition returns a negative value while a layout is pending, and then
                // nothing is removed.
                if (viewHolder != null && viewHolder.getAdapterPosition() >= 0) {
                    positionDragFrom = viewHolder.getAdapterPosition();
                    // The token leaves the strip as soon as the drag starts; a cancelled drag puts
                    // it back, while a successful drop appends a replacement through newToken or
                    // newChosenToken.
                    mAdapter.mDataset.remove(positionDragFrom);
                    mAdapter.notifyItemRemoved(positionDragFrom);
                } else if (lastPlayed != null) {
                    view.setVisibility(View.INVISIBLE);
                }
                isDropped = false;
            }
            else if(motionEvent.getAction()==MotionEvent.ACTION_UP){

                Log.d("arith", "motion action: " + motionEvent.getAction());
                // On ACTION_UP the token is put back at its former index, and false lets the event
                // continue.
                mAdapter.mDataset.add(positionDragFrom, (String)view.getTag(R.string.tag_value));
                mAdapter.notifyItemInserted(positionDragFrom);
                Log.d("arith", "insert(1)");
                ret = false;
            } else {
                Log.d("arith", "motion action: " + motionEvent.getAction());
                ret = false;
            }
            return ret;
        }
        return false;
    }

    /**
     * Handles three cases: the jokers target, grid cells while a move is offered (lastPlayed set),
     * and grid cells receiving a strip token.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        /* v is the target view (joker button or grid cell),
          the local state of the event is the dragged token view */

        if (v.getId() == R.id.view_jokers) {

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_EXITED: {
                    v.setBackgroundResource(R.drawable.yellow_button);

                    coinStopAnimation();
                    break;
                }
                case DragEvent.ACTION_DRAG_ENTERED: {
                    v.setBackgroundResource(R.drawable.yellow_button_droptarget);
                    coinStartAnimation("-1");
                    break;
                }
                case DragEvent.ACTION_DRAG_STARTED: {

                    // Jokers accept a drag only when no move is pending, the player can pay
                    // CHANGE_COST, and the token is not "="; returning false at DRAG_STARTED stops
                    // further events for this drag on this view.
                    if (lastPlayed != null) {
                        return false;
                    }

                    if (! Coins.hasEnough(mGameActivity, Coins.CHANGE_COST)) {
                        return false;
                    }

                    TextView dragView = (TextView) event.getLocalState();
                    String tag = (String) dragView.getTag(R.string.tag_value);
                    Log.d("arith", "tag: " + tag);

                    Boolean ret = ! ("=".equals(tag));
                    Log.d("arith", "ondrag in GameActivity: OK for drag?: " + ret);

                    return ret;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    coinStopAnimation();
                    break;
                }
                // Swap on drop: any operator other than "+" becomes "+", and "+" becomes "-". At
                // level 1, "0" becomes "1" and any other number becomes "0". Higher levels open a
                // choice dialog without deducting coins here. isDropped stops the grid from
                // reinserting the dragged token.
                case DragEvent.ACTION_DROP: {
                    Log.d("arith", "ondrag in GameActivity: DROPPED in joker");

                    TextView dragView = (TextView) event.getLocalState();
                    String tag = (String) dragView.getTag(R.string.tag_value);
                    Log.d("arith", "tag: " + tag);

                    if (Token.isOperation(tag)) {
                        newChosenToken("+".equals(tag)? "-":"+");
                        Coins.remove(mGameActivity, Coins.CHANGE_COST);
                        coinsRedisplay();
                    } else {
                        if (points.level == 1) {
                            newChosenToken("0".equals(tag)? "1":"0");
                            Coins.remove(mGameActivity, Coins.CHANGE_COST);
                            coinsRedisplay();
                        } else {
                            mGameActivity.displayTokenChoiceDialog(tag, points.level);
                        }
                    }
                    isDropped = true;
                    return true;
                }
            }
            // ENTERED, EXITED and ENDED on the jokers only update visuals and return false.
            return false;
        } else {
            if (lastPlayed != null) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        v.setBackgroundResource(R.drawable.shape_droptarget);
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        v.setBackgroundResource(R.drawable.shape);
                        break;
                    // Move cancelled: the hidden source cell is shown again after the drag
                    // dispatch finishes, but only while the fragment is attached; the flag keeps
                    // other cells' ENDED events from repeating this.
                    case DragEvent.ACTION_DRAG_ENDED: {
                        if (! isDropped) {
                            coinStopAnimation();
                            final TextView dragView = (TextView) event.getLocalState();
                            dragView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        dragView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            isDropped = true;
                        }
                        break;
                    }
                    // Move check: the value is moved from the source cell to this cell so the
                    // source counts as empty, the four lines are checked, then the swap is undone.
                    // Occupied cells, including the source itself, refuse at once.
                    case DragEvent.ACTION_DRAG_STARTED: {
                        TextView container;
                        container = (TextView) v;
                        TextView dragView = (TextView) event.getLocalState();

                        Object tag = container.getTag(R.string.tag_value);
                        if (tag != null) {
                            return false;
                        }
                        container.setTag(R.string.tag_value, dragView.getTag(R.string.tag_value));
                        dragView.setTag(R.string.tag_value, null);

                        int x = (Integer)container.getTag(R.string.tag_x);
                        int y = (Integer)container.getTag(R.string.tag_y);

                        Result lineDone = checkLine(y, false);
                        Result columnDone = checkColumn(x, false);
                        Result antislashDone = checkAntislash(false);
                        Result slashDone = checkSlash(false);

                        // refuse a cell where the token would complete a wrong formula
                        dragView.setTag(R.string.tag_value, container.getTag(R.string.tag_value));
                        container.setTag(R.string.tag_value, null);
                        // A complete line that does not hold refuses the cell; an incomplete line
                        // never blocks the move.
                        if ((lineDone.complete && (! lineDone.positive)) ||
                                (columnDone.complete && (! columnDone.positive)) ||
                                (antislashDone.complete && (! antislashDone.positive)) ||
                                (slashDone.complete && (! slashDone.positive))) {
                            return false;
                        }
                        return true;
                    }
                    // Move drop: text and tag go to the new cell, the source is cleared and the
                    // offer ends. The strip is untouched, so no new token is drawn and MOVE_COST
                    // is charged.
                    case DragEvent.ACTION_DROP: {
                        TextView dragView = (TextView) event.getLocalState();
                        TextView container = (TextView) v;

                        // move the last played token from its cell to the new one
                        displayValue(container, dragView.getText().toString());
                        container.setTag(R.string.tag_value, dragView.getTag(R.string.tag_value));
                        displayValue(dragView, null);
                        dragView.setTag(R.string.tag_value, null);
                        dragView.setOnTouchListener(null);
                        lastPlayed = null;

                        int x = (Integer)container.getTag(R.string.tag_x);
                        int y = (Integer)container.getTag(R.string.tag_y);
                        // The source cell's coordinates come from the tags set in
                        // restoreTokensAndGrid.
                        int draggedX = (Integer)dragView.getTag(R.string.tag_x);
                        int draggedY = (Integer)dragView.getTag(R.string.tag_y);

                        // The source is cleared before the target is written, so gridValues
                        // matches the tags before any line is cleared.
                        setGridValue(draggedX, draggedY, -1);
                        setGridValue(x, y, Token.strToTokenValue(container.getText().toString()));

                        Result lineDone = checkLine(y, true);
                        Result columnDone = checkColumn(x, true);
                        Result antislashDone = checkAntislash(true);
                        Result slashDone = checkSlash(true);

                        // All four checks run before any clearing, so the drop cell counts in each
                        // formula it completes. Each clear adds its score, so with a correct row
                        // and column on "3", the cell's pending score becomes "+3\n+3" with total
                        // 6 and done is 2.
                        int done = 0;
                        if (lineDone.complete && lineDone.positive) {
                            done++;
                            clearLine(y);
                        }
                        if (columnDone.complete && columnDone.positive) {
                            done++;
                            clearColumn(x);
                        }
                        if (antislashDone.complete && antislashDone.positive) {
                            done++;
                            clearAntislash();
                        }
                        if (slashDone.complete && slashDone.positive) {
                            done++;
                            clearSlash();
                        }
                        // droppedX and droppedY must be set before displayScores, because
                        // displayScore measures distances from them.
                        if (done > 0) {
                            droppedX = x;
                            droppedY = y;
                            displayScores(done);
                            playEffectDone(done);
                        }

                        if (mGameActivity != null) {
                            if (done == 2) {
                                mGameActivity.achievementUnlock(Flavor.GPLAY? R.string.achievement_2_formulas : R.string.achievement_2x_amz);
                            } else if (done == 3) {
                                mGameActivity.achievementUnlock(Flavor.GPLAY? R.string.achievement_3_formulas : R.string.achievement_3x_amz);
                            } else if (done == 4) {
                                mGameActivity.achievementUnlock(Flavor.GPLAY? R.string.achievement_4_formulas : R.string.achievement_4x_amz);
                            }
                        }

                        // Runs after clearing, so gridEmpty sees the removed cells.
                        levelUp(lineDone, columnDone, antislashDone, slashDone);

                        // The source cell was hidden at touch-down and is now empty, so showing it
                        // reveals an empty cell.
                        dragView.setVisibility(View.VISIBLE);

                        Coins.remove(mGameActivity, Coins.MOVE_COST);
                        coinStopAnimation();

                        isDropped = true;
                        return true;
                    }
                }
            } else {

                // Placement branch for tokens dragged from the strip.
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        v.setBackgroundResource(R.drawable.shape_droptarget);
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        v.setBackgroundResource(R.drawable.shape);
                        break;
                    // Placement cancelled: the token removed from the strip goes back at
                    // positionDragFrom, once, guarded by isDropped.
                    case DragEvent.ACTION_DRAG_ENDED: {
                        if (! isDropped) {
                            final TextView dragView = (TextView) event.getLocalState();
                            Log.d("arith", "insert(2)");
                            mAdapter.mDataset.add(positionDragFrom, (String)dragView.getTag(R.string.tag_value));
                            mAdapter.notifyItemInserted(positionDragFrom);
                            isDropped = true;
                        }
                        break;
                    }
                    case DragEvent.ACTION_DRAG_STARTED: {
                        TextView container;
                        TextView dragView;
                        container = (TextView) v;
                        dragView = (TextView) event.getLocalState();
                        // Occupied cells refuse the drag; otherwise the token is put here
                        // tentatively, the four lines are checked, and the tag is removed again.
                        if (container.getTag(R.string.tag_value) != null) {
                            return false;
                        }
                        container.setTag(R.string.tag_value, dragView.getTag(R.string.tag_value));

                        int x = (Integer)container.getTag(R.string.tag_x);
                        int y = (Integer)container.getTag(R.string.tag_y);

                        Result lineDone = checkLine(y, false);
                        Result columnDone = checkColumn(x, false);
                        Result antislashDone = checkAntislash(false);
                        Result slashDone = checkSlash(false);

                        // refuse a cell where the token would complete a wrong formula
                        container.setTag(R.string.tag_value, null);
                        if ((lineDone.complete && (! lineDone.positive)) ||
                                (columnDone.complete && (! columnDone.positive)) ||
                                (antislashDone.complete && (! antislashDone.positive)) ||
                                (slashDone.complete && (! slashDone.positive))) {
                            return false;
                        }
                        return true;
                    }
                    case DragEvent.ACTION_DROP: {
                        TextView container;
                        TextView dragView;
                        container = (TextView) v;
                        dragView = (TextView) event.getLocalState();

                        // The grid cell takes the dragged token's text and value, and gridValues
                        // takes its code.
                        displayValue(container, dragView.getText().toString());
                        container.setTag(R.string.tag_value, dragView.getTag(R.string.tag_value));

                        int x = (Integer)container.getTag(R.string.tag_x);
                        int y = (Integer)container.getTag(R.string.tag_y);

                        setGridValue(x, y, Token.strToTokenValue(dragView.getText().toString()));

                        Result lineDone = checkLine(y, true);
                        Result columnDone = checkColumn(x, true);
                        Result antislashDone = checkAntislash(true);
                        Result slashDone = checkSlash(true);

                        int done = 0;
                        if (lineDone.complete && lineDone.positive) {
                            done++;
                            clearLine(y);
                        }
                        if (columnDone.complete && columnDone.positive) {
                            done++;
                            clearColumn(x);
                        }
                        if (antislashDone.complete && antislashDone.positive) {
                            done++;
                            clearAntislash();
                        }
                        if (slashDone.complete && slashDone.positive) {
                            done++;
                            clearSlash();
                        }
                        if (done > 0) {
                            droppedX = x;
                            droppedY = y;
                            displayScores(done);
                            playEffectDone(done);
                        }

                        if (mGameActivity != null) {
                            if (done == 2) {
                                mGameActivity.achievementUnlock(Flavor.GPLAY? R.string.achievement_2_formulas : R.string.achievement_2x_amz);
                                // The combo flags are set only on this placement path.
                                x2done = true;
                            } else if (done == 3) {
                                mGameActivity.achievementUnlock(Flavor.GPLAY? R.string.achievement_3_formulas : R.string.achievement_3x_amz);
                                x3done = true;
                            } else if (done == 4) {
                                mGameActivity.achievementUnlock(Flavor.GPLAY? R.string.achievement_4_formulas : R.string.achievement_4x_amz);
                                x4done = true;
                            }

                            // Only in the GPLAY flavor and below level 6, once 2-, 3- and
                            // 4-formula drops have all happened during the current level.
                            if (Flavor.GPLAY && points.level < 6 && x2done && x3done && x4done) {
                                mGameActivity.achievementUnlockAllDone(points.level);
                            }
                        }

                        levelUp(lineDone, columnDone, antislashDone, slashDone);

                        dragView.setVisibility(View.VISIBLE);
                        isDropped = true;

                        // Draws a replacement of the same kind: "=" stays "=", an operator becomes
                        // Token.newOperation(), and a number becomes Token.newNumber(maxNumber);
                        // this keeps the strip at its size after the removal at touch-down.
                        newToken((String)dragView.getTag(R.string.tag_value));

                        // A move is offered only when the drop completed nothing and the player
                        // can pay MOVE_COST; any earlier offer's touch listener is removed first.
                        if (done == 0 && Coins.hasEnough(mGameActivity, Coins.MOVE_COST)) {
                            if (lastPlayed != null) {
                                lastPlayed.setOnTouchListener(null);
                            }
                            lastPlayed = container;
                            lastPlayed.setOnTouchListener(this);
                        }

                        // Runs after newToken so the replacement is in tokenValues when testing
                        // whether any placement remains.
                        if (testEndGame()) {
                            mGameActivity.showLostDialog();
                        }

                        return true;
                    }
                }
            }

            // Grid cells return true for the other events so they keep receiving ENTERED, EXITED
            // and ENDED.
            return true;
        }
    }

    /**
     * One formula plays a single sound; n formulas schedule n plays 150 ms apart, so done=3 plays
     * at 0, 150 and 300 ms, each skipped once the fragment is detached.
     */
    private void playEffectDone(int done) {
        if (done == 1) {
            soundEffects.play(SoundEffects.DONE);
        } else {
            for (int i = 0; i < done; i ++) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            soundEffects.play(SoundEffects.DONE);
                        }
                    }
                }, i * 150);
            }
        }
    }

    /**
     * Collects the five value tags along a direction and returns null at the first empty cell; t
     * is ignored for diagonals, and DIRECTION_SLASH goes from (x0, y4) to (x4, y0).
     */
    private Object[] getTokens(int t, Integer direction) {
        Object[] tags = new Object[GAME_SIZE];
        for (int i = 0; i < GAME_SIZE; i++) {
            int x = 0;
            int y = 0;
            switch (direction) {
                case DIRECTION_HORIZONTAL:
                    x = i; y = t;
                    break;
                case DIRECTION_VERTICAL:
                    x = t; y = i;
                    break;
                case DIRECTION_ANTISLASH:
                    x = i; y = i;
                    break;
                case DIRECTION_SLASH:
                    x = i; y = GAME_SIZE - i - 1;
                    break;
            }
            tags[i] = rootView.findViewById(poss[y][x]).getTag(R.string.tag_value);
            if (tags[i] == null) {
                tags = null;
                break;
            }
        }
        return tags;
    }

    /** @return a result that is not complete if an empty cell is found */
    private Result checkLine(int y, Boolean real) {
        // real is true only on actual drops, so the no-operator achievement inside checkFiveTokens
        // is never triggered by tentative checks.
        Object[] tags = getTokens(y, DIRECTION_HORIZONTAL);
        if (tags == null) {
            return new Result(false, null);
        }
        return new Result(true, checkFiveTokens(tags, false, real));
    }

    /** @return a result that is not complete if an empty cell is found */
    private Result checkColumn(int x, Boolean real) {
        Object[] tags = getTokens(x, DIRECTION_VERTICAL);
        if (tags == null) {
            return new Result(false, null);
        }
        return new Result(true, checkFiveTokens(tags, false, real));
    }

    /** @return a result that is not complete if an empty cell is found */
    private Result checkAntislash(Boolean real) {
        Object[] tags = getTokens(0, DIRECTION_ANTISLASH);
        if (tags == null) {
            return new Result(false, null);
        }
        return new Result(true, checkFiveTokens(tags, false, real));
    }

    /** @return a result that is not complete if an empty cell is found */
    private Result checkSlash(Boolean real) {
        Object[] tags = getTokens(0, DIRECTION_SLASH);
        if (tags == null) {
            return new Result(false, null);
        }
        return new Result(true, checkFiveTokens(tags, false, real));
    }

    /**
     * Joins tokens before the "=" and after it into two strings; with exactly one "=" both sides
     * are parsed and their values compared, so "2","+","3","=","5" gives "2+3" against "5".
     * Adjacent numbers join, so "1","2","=","1","2" compares 12 with 12.
     */
    private Boolean checkFiveTokens(Object[] tags, Boolean rtl, Boolean real) {

        Expr left, right;
        String beforeEq = "";
        String afterEq = "";
        int nOps = 0;
        int nEqs = 0;

        Boolean hasMinus = false;
        Boolean ret;
        if (rtl) {
            // Collections.reverse on Arrays.asList reverses the caller's array in place; the
            // arrays come fresh from getTokens, so nothing else sees the change.
            Collections.reverse(Arrays.asList(tags));
        }
        for (int i = 0; i < GAME_SIZE; i++) {
            String cell = (String)tags[i];
            if ("-".equals(cell)) {
                hasMinus = true;
            }
            if ("=".equals(cell)) {
                nEqs++;
            } else {
                if (Token.isOperation(cell)) {
                    nOps++;
                }
                if (nEqs == 0) {
                    beforeEq += cell;
                } else {
                    afterEq += cell;
                }
            }
        }
        if (nEqs == 1) {
            // Any parse or evaluation exception, such as one from an ill-formed side, counts as a
            // false equation.
            try {
                left = Parser.parse(beforeEq);
                right = Parser.parse(afterEq);

                ret = left.value() == right.value();
            } catch (Exception ex) {
                ret = false;
            }

            // A failing line that contains "-" is read again right to left: "2","=","3","-","5"
            // gives 2 against -2 forwards, but reversed gives 5-3 against 2. The reversed call has
            // rtl set, so it never retries, and its result is returned as-is.
            if (!rtl && ! ret && hasMinus) {
                // retry with the tokens read from right to left
                ret = checkFiveTokens(tags, true, real);
                return ret;
            }
        } else {
            ret = false;
        }
        // The no-operator achievement needs a real drop, a true equation with no operators, and an
        // attached GameActivity.
        if (real && ret && nOps == 0 && mGameActivity != null) {
            mGameActivity.achievementUnlock(Flavor.GPLAY? R.string.achievement_no_op_formula:R.string.achievement_no_op_amz);
        }

        return ret;
    }

    /**
     * Each clear records the cell's score from its text, nulls the value tag and the gridValues
     * entry, and leaves the text for displayScore to reset later. Reading text rather than the tag
     * matters because a cell shared with an earlier clear already has a null tag.
     */
    private void clearLine(int y) {
        for (int i = 0; i < GAME_SIZE; i++) {
            TextView v = (TextView) rootView.findViewById(poss[y][i]);
            String contents = v.getText().toString();
            addScoreToTag(v, contents);
            v.setTag(R.string.tag_value, null);

            setGridValue(i, y, -1);
        }
    }

    private void clearColumn(int x) {
        for (int j = 0; j < GAME_SIZE; j++) {
            TextView v = (TextView) rootView.findViewById(poss[j][x]);
            String contents = v.getText().toString();
            addScoreToTag(v, contents);
            v.setTag(R.string.tag_value, null);

            setGridValue(x, j, -1);
        }
    }

    private void clearAntislash() {

        for (int j = 0; j < GAME_SIZE; j++) {
            TextView v = (TextView) rootView.findViewById(poss[j][j]);
            String contents = v.getText().toString();
            addScoreToTag(v, contents);
            v.setTag(R.string.tag_value, null);

            setGridValue(j, j, -1);
        }
    }

    private void clearSlash() {
        for (int j = 0; j < GAME_SIZE; j++) {
            // Cells run from (x0, y4) to (x4, y0); the setGridValue indices below visit the same
            // five diagonal entries in the opposite order.
            TextView v = (TextView) rootView.findViewById(poss[GAME_SIZE - j - 1][j]);
            String contents = v.getText().toString();
            addScoreToTag(v, contents);
            v.setTag(R.string.tag_value, null);

            setGridValue(GAME_SIZE-j-1, j, -1);
        }
    }

    /**
     * Picks the replacement value from the kind of the token just placed and appends it through
     * initNewToken.
     */
    private void newToken(String old) {
        String newval;
        TextView tv;
        if ("=".equals(old)) {
            newval = "=";
            tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.token_eq, null);
            tv.setBackgroundResource(Theme.getTokenBgEq(points.level));
        } else {
            if (Token.isOperation(old)) {
                newval = Token.newOperation();
                tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.token_op, null);
                tv.setBackgroundResource(Theme.getTokenBgOp(points.level));
            } else {
                newval = Token.newNumber(maxNumber);
                tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.token, null);
                tv.setBackgroundResource(Theme.getTokenBgNumber(points.level));
            }
        }
        initNewToken(tv, newval);
    }

    /**
     * Appends a chosen value to the strip.
     */
    public void newChosenToken(String newval) {
        TextView tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.token, null);
        tv.setBackgroundResource(Theme.getTokenBgNumber(points.level));
        initNewToken(tv, newval);
    }

    /**
     * Appends at the end of the strip, then rebuilds tokenValues from the first GAME_SIZE entries;
     * this needs at least GAME_SIZE entries, which holds because each call follows a removal at
     * touch-down.
     */
    private void initNewToken(TextView tv, String newval) {
        mAdapter.mDataset.add(newval);
        mAdapter.notifyItemInserted(mAdapter.mDataset.size() - 1);
        for (int i = 0; i < GAME_SIZE; i++) {
            tokenValues[i] = Token.strToTokenValue(mAdapter.mDataset.get(i));
        }
    }

    /**
     * Resets color and size, then picks a background by kind and level; null or empty text gives
     * the empty-cell look.
     */
    private void displayValue(TextView v, String val) {
        v.setTextColor(getResources().getColor(R.color.value));
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
        if (val == null || "".equals(val)) {
            v.setBackgroundResource(R.drawable.shape);
        } else {
            if (Token.isOperation(val)) {
                v.setBackgroundResource(Theme.getTokenBgOp(points.level));
            } else if ("=".equals(val)) {
                v.setBackgroundResource(Theme.getTokenBgEq(points.level));
            } else {
                v.setBackgroundResource(Theme.getTokenBgNumber(points.level));
            }
        }
        v.setText(val);
    }

    /**
     * Sums the pending scores of every cell just cleared and adds them with the formula count as
     * multiplier; for one row "2","+","3","=","5", that is 2+10+3+10+5 = 30 with multiplier 1. A
     * beep marks lines reaching zero while tokens remain.
     */
    private void displayScores(int multi) {

        int scoreTotal = 0;
        for (int i = 0; i < GAME_SIZE; i++) {
            for (int j = 0; j < GAME_SIZE; j++) {
                View v = rootView.findViewById(poss[j][i]);
                if (! "".equals(v.getTag(R.string.tag_scores))) {
                    scoreTotal += displayScore((TextView) v);
                }
            }
        }
        Log.d("arith", "add " + scoreTotal + " * " + multi);
        // Callers pass only done greater than 0; the guard keeps the multiplier at least 1 anyway.
        points.add(scoreTotal, multi !=0 ? multi : 1);

        int oldLinesLeft = linesLeft;
        linesLeft = Math.max(0, linesLeft-multi);

        if (linesLeft == 0 && oldLinesLeft > 0 && ! gridEmpty()) {
            soundEffects.play(SoundEffects.BEEP);
        }
        redisplayLinesLeft();
    }

    /**
     * Returns true, meaning the game is lost, when no strip token fits any empty cell without
     * completing a wrong line; a full grid also returns true. Each trial tag is removed again, and
     * coins are not considered.
     */
    private Boolean testEndGame() {
        int loops = 0;
        for (int t = 0; t < tokenValues.length; t++) {
            String tok = Token.tokenValueToStr(tokenValues[t]);

            for (int x = 0; x < GAME_SIZE; x++) {
                for (int y = 0; y < GAME_SIZE; y++) {
                    TextView container = (TextView) rootView.findViewById(poss[y][x]);

                    if (container.getTag(R.string.tag_value) == null) {
                        loops ++;
                        container.setTag(R.string.tag_value, tok);

                        Result lineDone = checkLine(y, false);
                        Result columnDone = checkColumn(x, false);
                        Result antislashDone = checkAntislash(false);
                        Result slashDone = checkSlash(false);

                        container.setTag(R.string.tag_value, null);
                        if ((!lineDone.complete || lineDone.positive) &&
                                (!columnDone.complete || columnDone.positive) &&
                                (!antislashDone.complete || antislashDone.positive) &&
                                (!slashDone.complete || slashDone.positive)) {
                            // yes : it is possible to play still
                            Log.d("arith", "loops FALSE: " + loops);
                            return false;
                        }
                    }
                }
            }
        }
        Log.d("arith", "loops TRUE: " + loops);
        return true;
    }

    /**
     * Operators and "=" are worth 10 and numbers their own value. A cell cleared by two formulas
     * keeps both entries, so "7" becomes "+7\n+7" with a total of 14.
     */
    private void addScoreToTag(TextView v, String contents) {
        int val;
        if (Token.isOperation(contents) || "=".equals(contents)) {
            contents = "10"; val = 10;
        } else {
            val = Integer.parseInt(contents);
        }
        String oldTag = (String) v.getTag(R.string.tag_scores);
        if (! "".equals(oldTag)) {
            oldTag += "\n";
        }
        String newTag = oldTag + "+" + contents;

        v.setTag(R.string.tag_scores, newTag);

        v.setTag(R.string.tag_score_total, (Integer) v.getTag(R.string.tag_score_total) + val);
    }

    /** @return score for this position */
    private int displayScore(final TextView v) {

        int x = (Integer)v.getTag(R.string.tag_x);
        int y = (Integer)v.getTag(R.string.tag_y);

        int dist = (int) (50 * Math.sqrt( (x - droppedX) * (x - droppedX) + (y - droppedY) * (y - droppedY)));

        int viewPtsId = possPts[y][x];
        final TextView viewPts = (TextView)rootView.findViewById(viewPtsId);

        int total = (Integer) v.getTag(R.string.tag_score_total);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    viewPts.setVisibility(View.GONE);
                }
            }
        }, 2000 + dist);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    v.setBackgroundResource(R.drawable.shape);
                    // The tag is read when the runnable fires, so a token placed in the cell
                    // during the delay is shown correctly.
                    displayValue(v, (String) v.getTag(R.string.tag_value));
                }
            }
        }, dist);

        viewPts.setText((String) v.getTag(R.string.tag_scores));
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        anim.setStartOffset(dist);
        anim.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
                anim2.setDuration(1000);
                viewPts.startAnimation(anim2);
            }
        });
        viewPts.setVisibility(View.VISIBLE);
        viewPts.startAnimation(anim);

        // Pending scores are reset at once so a later displayScores does not count this cell
        // twice.
        v.setTag(R.string.tag_scores, "");
        v.setTag(R.string.tag_score_total, 0);
        return total;
    }

    private void setGridValue(int x, int y, int val) {
        // Row-major: cell (x2, y1) is index 7.
        gridValues[(y*GAME_SIZE)+x] = val;
    }

    /**
     * True only when every entry is -1.
     */
    private Boolean gridEmpty() {
        Boolean b = true;
        for (int i : gridValues) {
            if (i != -1) {
                b = false;
                break;
            }
        }
        return b;
    }

    /**
     * Logs the grid one row per line; the five column offsets are written out by hand.
     */
    private void logGridValues() {
        Log.d("arith", "vvvvvvvvv");
        for (int i = 0; i < GAME_SIZE; i++) {
            String str = Token.tokenValueToStr(gridValues[i*GAME_SIZE+0]) + " " +
                    Token.tokenValueToStr(gridValues[i*GAME_SIZE+1]) + " " +
                    Token.tokenValueToStr(gridValues[i*GAME_SIZE+2]) + " " +
                    Token.tokenValueToStr(gridValues[i*GAME_SIZE+3]) + " " +
                    Token.tokenValueToStr(gridValues[i*GAME_SIZE+4]);

            Log.d("arith", str);
        }
        Log.d("arith", "^^^^^^^^^");
    }

    /**
     * Advances the level only on a drop that completed a formula, left the grid empty and left no
     * lines to do. Then maxNumber goes up by one and becomes the level, so level 3 moves to 4. The
     * strip is rebound so its backgrounds follow the new level.
     */
    private Boolean levelUp(Result line, Result column, Result antislash, Result slash) {
        Boolean b;
        if (gridEmpty() && linesLeft == 0 &&
                ((line.complete && line.positive) ||
                        (column.complete && column.positive) ||
                        (antislash.complete && antislash.positive) ||
                        (slash.complete && slash.positive))) {

            x2done = false;
            x3done = false;
            x4done = false;
            if (mGameActivity != null) {
                Log.d("arith","send game complete " + points.level);
                // Reports progress and score, grants one usable coin and updates the activity only
                // when attached; the level fields below advance either way.
                mGameActivity.achievementSetSteps(R.string.achievement_progressive_complete_game, points.level);

                mGameActivity.leaderboardSetScore(mGameActivity.getLeaderboardIdAtLevel(), points.points, "" + points.points);

                Coins.addUsable(mGameActivity, 1);
                Preferences.incNlevelX(mGameActivity, points.level);

                mGameActivity.setLevel(points.level + 1, true);
            }
            maxNumber++;
            points.level = maxNumber;
            points.redrawLevel();

            // lines to complete equal the level
            linesLeft = points.level ;
            redisplayLinesLeft();

            mAdapter.notifyDataSetChanged();

            MyApp.trackerSend("level" + points.level, "Play", "Start", "level" + points.level, null);

            b = true;
        } else {
            b = false;
        }
        return b;
    }

    /**
     * complete false means a gap was found and positive is then null; callers test complete first
     * with && or ||, so that null is never unboxed.
     */
    private class Result {
        Boolean complete;
        Boolean positive;

        public Result(Boolean complete, Boolean positive) {
            this.complete = complete;
            this.positive = positive;
        }
    }

    /**
     * mDataset is the strip itself; the fragment edits it directly and sends the matching notify
     * call each time.
     */
    public class TokensAdapter extends RecyclerView.Adapter<TokensAdapter.ViewHolder> {
        public List<String> mDataset = new ArrayList<String>();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public ViewHolder(TextView v) {
                super(v);
                mTextView = v;
                v.setTag(R.string.tag_viewholder, this);
            }
        }

        /**
         * Reads tokenValues, so it must run after onCreateView's restore or initStructures.
         */
        public TokensAdapter() {
            for (int i = 0; i<tokenValues.length; i++) {
                mDataset.add(Token.tokenValueToStr(tokenValues[i]));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.token, parent, false);

            ViewHolder vh = new ViewHolder((TextView) v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String str = mDataset.get(position);
            holder.mTextView.setText(str);
            if (Token.isOperation(str)) {
                holder.mTextView.setBackgroundResource(Theme.getTokenBgOp(points.level));
            } else if ("=".equals(str)) {
                holder.mTextView.setBackgroundResource(Theme.getTokenBgEq(points.level));
            } else {
                holder.mTextView.setBackgroundResource(Theme.getTokenBgNumber(points.level));
            }
            holder.mTextView.setOnTouchListener(GameActivityFragment.this);
            holder.mTextView.setTag(R.string.tag_value, str);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

    }

    /**
     * Zero shows the empty-grid message; other counts use the plural resource, such as "2"
     * selecting its plural form.
     */
    private void redisplayLinesLeft() {
        if (linesLeft == 0) {
            tvLinesLeft.setText(R.string.empty_grid);
        } else {
            String linesLeftTxt = getResources().getQuantityString(R.plurals.lines_left, linesLeft, linesLeft);
            tvLinesLeft.setText(linesLeftTxt);
        }
    }

    /**
     * Spins the coin pile and writes a cost preview such as "-1" into both counters until
     * coinStopAnimation restores the real values from Coins.
     */
    public void coinStartAnimation(String text) {
        Animation anim = AnimationUtils.loadAnimation(mGameActivity, R.anim.coin_rotate);
        anim.setDuration(1000);
        coinsPile.startAnimation(anim);
        ncoins.setText(text);
        ncoins_usable.setText(text);
    }

    public void coinStopAnimation() {
        coinsPile.clearAnimation();
        coinsRedisplay();
    }

    /**
     * Refreshes both counters and the pile height from the stored coin counts.
     */
    public void coinsRedisplay() {
        ncoins.setText("" + Coins.get(mGameActivity));
        ncoins_usable.setText("" + Coins.getUsable(mGameActivity));
        coinsPile.setQuantity(rootView, Coins.getUsable(mGameActivity));
    }

}
