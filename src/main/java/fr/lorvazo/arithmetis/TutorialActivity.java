/*
 * Runs a swipeable tutorial. The activity feeds a ViewPager with one page fragment per index, and
 * each fragment builds its page from that index and a help string. Pages 0, 3 and 4 have a play
 * button whose click schedules a timed script of Handler callbacks: it moves tray tokens into grid
 * row 3, spends coins and, on page 3, opens a number-choice dialog. The static tvLayout flag is
 * set from the launching intent and read by the activity, the adapter and the static fragments. It
 * cuts the tutorial from six pages to three.
 */
package fr.lorvazo.arithmetis;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import fr.lorvazo.arithmetis.dialogs.TokenChoiceDialogFragment;
import fr.lorvazo.arithmetis.widgets.CoinsPile;

public class TutorialActivity extends FragmentActivity {

    /**
     * Page indices run from 0 to 5. The TV layout shows only pages 0 to 2, and displayPage2 gives
     * page 2 the closing button in that case.
     */
    private static final int NUM_PAGES = 6;
    private static final int NUM_PAGES_TV = 3;

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    /**
     * It is static so that the nested static fragment class can read it. Each onCreate overwrites
     * it.
     */
    public static Boolean tvLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tutorial);

        View tablet = findViewById(R.id.layout_tablet);

        tvLayout = getIntent().getBooleanExtra("tv.layout", false);

        // Portrait is locked only when the inflated layout has no layout_tablet view and the
        // screen is not the TV layout.
        if(tablet == null && ! tvLayout)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mPager = (ViewPager) findViewById(R.id.pager);

        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.titles);
        indicator.setViewPager(mPager);

        helps = getResources().getStringArray(R.array.tutorial_text);
    }

    /**
     * Advances by one page, with animation, only while the current index is below the last one.
     * For example, with six pages nothing happens at index 5, and on TV nothing happens at index
     * 2.
     */
    public void nextPage() {

        int i = tvLayout ? NUM_PAGES_TV : NUM_PAGES;

        int current = getItem(0);

        if (current < i - 1) {
            mPager.setCurrentItem(getItem(1), true);
        }
    }


    /**
     * Returns the current pager index plus an offset: 0 gives the current page and 1 gives the
     * next.
     */
    private int getItem(int i) {
        return mPager.getCurrentItem() + i;
    }
    /**
     * Grid cell ids are indexed [row][column]. In posNxM, N is the column and M the row, so
     * poss[2] is the row 3 that the play scripts fill.
     */
    private static final int[][] poss = new int[][]{{R.id.pos1x1,R.id.pos2x1,R.id.pos3x1,R.id.pos4x1,R.id.pos5x1},
            {R.id.pos1x2,R.id.pos2x2,R.id.pos3x2,R.id.pos4x2,R.id.pos5x2},
            {R.id.pos1x3,R.id.pos2x3,R.id.pos3x3,R.id.pos4x3,R.id.pos5x3},
            {R.id.pos1x4,R.id.pos2x4,R.id.pos3x4,R.id.pos4x4,R.id.pos5x4},
            {R.id.pos1x5,R.id.pos2x5,R.id.pos3x5,R.id.pos4x5,R.id.pos5x5}};

    /**
     * Holds fixed grid contents per page, indexed [page][row][column] in the same order as poss. A
     * null leaves that cell as inflated. Only pages 1 and 2 are drawn from here, by displayStatic.
     */
    private static final String[][][] vals = new String[][][] {{{null,null,null,null,null},{null,null,null,null,null},{null,null,null,null,null},{null,null,null,null,null},{null,null,null,null,null}},
            {{"1","+","2","=","3"},{"-","=",null,null,null},{"1",null,"0",null,null},{"=",null,null,"+",null},{"0",null,null,null,"1"}},
            {{"1","=","1","-","2"},{"=","=",null,null,null},{"2",null,"3",null,null},{"-",null,null,"-",null},{"3",null,null,null,"4"}},
            {{null,null,null,null,null},{null,null,null,null,null},{"1","+","2","=","?"},{null,null,null,null,null},{null,null,null,null,null}},
            {{null,null,null,null,null},{null,null,null,null,"3"},{"1","+","2","=",null},{null,null,null,null,null},{null,null,null,null,null}},
            {{null,null,null,null,null},{null,null,null,null,null},{null,null,null,null,null},{null,null,null,null,null},{null,null,null,null,null}}
    };

    /**
     * Holds one help string per page index. The adapter reads it by position, so the array must
     * have at least getCount entries.
     */
    private String[] helps;
    /**
     * A pager adapter that represents the tutorial pages as ScreenSlidePageFragment
     * objects, in sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a fresh fragment every time. FragmentStatePagerAdapter can destroy and recreate
         * pages, so everything a page needs travels in its arguments.
         */
        @Override
        public Fragment getItem(int position) {
            ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
            Bundle b = new Bundle();
            b.putInt("page", position);
            b.putString("text", helps[position]);
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            return tvLayout ? NUM_PAGES_TV : NUM_PAGES;
        }
    }
    /**
     * A fragment showing one page of the tutorial.
     */
    public static class ScreenSlidePageFragment extends Fragment {

        private Button next;
        private Button go;
        private Button play;
        private TextView ncoins_usable;
        private TextView ncoins;
        private View grid;
        private View coins;
        private CoinsPile coinsPile;

        private LinearLayout tokens;

        private ViewGroup rootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The page index picks both the layout step below and the script that the play button
            // runs.
            final int page = getArguments().getInt("page");
            rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_tutorial, container, false);

            next = (Button)rootView.findViewById(R.id.next);
            go = (Button)rootView.findViewById(R.id.go);
            TextView text = (TextView)rootView.findViewById(R.id.text);
            text.setText(""+getArguments().getString("text"));

            tokens = (LinearLayout)rootView.findViewById(R.id.tokens);
            grid = rootView.findViewById(R.id.grid);
            coinsPile = (CoinsPile)rootView.findViewById(R.id.tas_pieces);

            ncoins = (TextView)rootView.findViewById(R.id.ncoins);
            ncoins_usable = (TextView)rootView.findViewById(R.id.ncoins_usable);

            play = (Button)rootView.findViewById(R.id.play);

            next.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((TutorialActivity)getActivity()).nextPage();
                        }
                    }
            );
            go.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                        }
                    }
            );

            coins = rootView.findViewById(R.id.coins);
            // The displayPage methods hide or fill parts of the shared fragment_tutorial layout.
            // An index outside 0 to 5 keeps the layout as inflated.
            switch(page) {
                case 0:
                    displayPage0();
                    break;
                case 1:
                    displayPage1();
                    break;
                case 2:
                    displayPage2();
                    break;
                case 3:
                    displayPage3();
                    break;
                case 4:
                    displayPage4();
                    break;
                case 5:
                    displayPage5();
                    break;
            }

            // The listener is attached only if the display step left play visible. Play is
            // disabled on the first click so that a second tap cannot schedule the same timed
            // script twice. Only pages 0, 3 and 4 have a script.
            if(play.getVisibility()!= View.GONE)
                play.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(v.getId() == R.id.play) {
                                    play.setEnabled(false);
                                    switch(page) {
                                        case 0:
                                            playPage0();
                                            break;
                                        case 3:
                                            playPage3();
                                            break;
                                        case 4:
                                            playPage4();
                                            break;
                                    }
                                }
                            }
                        }
                );


            return rootView;
        }

        /**
         * Fills the tray in the order 1 + 3 = 2. playPage0 then takes tok1, tok2, tok5, tok4 and
         * tok3, which makes row 3 read 1 + 2 = 3.
         */
        private void displayPage0() {
            coins.setVisibility(View.GONE);
            next.setVisibility(View.GONE);

            ((TextView)rootView.findViewById(R.id.tok1)).setText("1");
            ((TextView)rootView.findViewById(R.id.tok2)).setText("+");
            ((TextView)rootView.findViewById(R.id.tok3)).setText("3");
            ((TextView)rootView.findViewById(R.id.tok4)).setText("=");
            ((TextView)rootView.findViewById(R.id.tok5)).setText("2");
        }
        /**
         * Loops over GAME_SIZE in both directions, so it relies on that value being at most 5, the
         * size of poss and vals. Each non-null entry is written to its cell with a level-1
         * background chosen by the kind of token.
         */
        private void displayStatic(int page) {
            String[][] vs = vals[page];

            for(int i=0;i< GameActivityFragment.GAME_SIZE;i++) {
                for(int j=0;j< GameActivityFragment.GAME_SIZE;j++) {
                    String t = vs[j][i];
                    if(t!=null) {
                        TextView tv = (TextView)rootView.findViewById(poss[j][i]);
                        tv.setText(t);

                        if("=".equals(t)) {
                            tv.setBackgroundResource(Theme.getTokenBgEq(1));
                        } else if(Token.isOperation(t)){
                            tv.setBackgroundResource(Theme.getTokenBgOp(1));
                        } else {
                            tv.setBackgroundResource(Theme.getTokenBgNumber(1));
                        }

                    }
                }
            }
        }

        private void displayPage1() {
            coins.setVisibility(View.GONE);
            play.setVisibility(View.GONE);

            displayStatic(1);

            tokens.setVisibility(View.GONE);
        }

        private void displayPage2() {
            coins.setVisibility(View.GONE);

            // Page 2 is the last TV page, so next is swapped for go, which finishes the activity.
            if(tvLayout) {
                play.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
                go.setVisibility(View.VISIBLE);
            } else {
                play.setVisibility(View.GONE);
            }

            displayStatic(2);

            tokens.setVisibility(View.GONE);
        }

        /**
         * playPage3 moves the first four tokens into row 3 and spends the "2" token (tok5) as a
         * joker. A chosen "4" then completes 1 + 3 = 4.
         */
        private void displayPage3() {
            next.setVisibility(View.GONE);

            ((TextView)rootView.findViewById(R.id.tok1)).setText("1");
            ((TextView)rootView.findViewById(R.id.tok2)).setText("+");
            ((TextView)rootView.findViewById(R.id.tok3)).setText("3");
            ((TextView)rootView.findViewById(R.id.tok4)).setText("=");
            ((TextView)rootView.findViewById(R.id.tok5)).setText("2");
        }

        /**
         * In playPage4, 1, + and 3 first fill columns 1 to 3. The 3 is then moved to column 5 for
         * a coin, and tok5 "2" and tok4 "=" fill columns 3 and 4, giving 1 + 2 = 3.
         */
        private void displayPage4() {
            next.setVisibility(View.GONE);

            ((TextView)rootView.findViewById(R.id.tok1)).setText("1");
            ((TextView)rootView.findViewById(R.id.tok2)).setText("+");
            ((TextView)rootView.findViewById(R.id.tok3)).setText("3");
            ((TextView)rootView.findViewById(R.id.tok4)).setText("=");
            ((TextView)rootView.findViewById(R.id.tok5)).setText("2");
        }


        private void displayPage5() {
            next.setVisibility(View.GONE);
            go.setVisibility(View.VISIBLE);

            play.setVisibility(View.GONE);
            tokens.setVisibility(View.GONE);
            grid.setVisibility(View.GONE);
        }

        /**
         * Builds the tray replacement for a consumed token, keeping its kind. "=" stays "=", an
         * operator becomes a random + or -, and a number is drawn from 0 to 4 with 4 turned into
         * 3. So 0, 1 and 2 each come up with chance 1/5 and 3 with chance 2/5.
         */
        private TextView newToken(String old) {
            String newval;
            TextView tv;
            if("=".equals(old)) {
                newval = "=";
                tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.token_eq, null);
                tv.setBackgroundResource(Theme.getTokenBgEq(1));
            } else if(Token.isOperation(old)){
                newval = Token.newOperation();
                tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.token_op, null);
                tv.setBackgroundResource(Theme.getTokenBgOp(1));
            } else {
                newval = Token.newNumber(4);
                if("4".equals(newval))
                    newval="3";
                tv = (TextView)getActivity().getLayoutInflater().inflate(R.layout.token, null);
                tv.setBackgroundResource(Theme.getTokenBgNumber(1));
            }
            tv.setText(newval);

            // The token is a square cell_size tile with cell_margin on all four sides, the same as
            // newChosenToken.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.cell_size),
                    getResources().getDimensionPixelOffset(R.dimen.cell_size));
            int margin = getResources().getDimensionPixelSize(R.dimen.cell_margin);
            params.leftMargin = margin;
            params.rightMargin = margin;
            params.topMargin = margin;
            params.bottomMargin = margin;


            tv.setLayoutParams(params);
            return tv;
        }
        /**
         * Builds a number tile with the given text. Unlike newToken, the value is fixed rather
         * than random.
         */
        private TextView newChosenToken(String n) {

            TextView cell = (TextView)getActivity().getLayoutInflater().inflate(R.layout.token, null);
            cell.setBackgroundResource(Theme.getTokenBgNumber(1));
            cell.setText(n);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    getResources().getDimensionPixelOffset(R.dimen.cell_size),
                    getResources().getDimensionPixelOffset(R.dimen.cell_size));
            int margin = getResources().getDimensionPixelSize(R.dimen.cell_margin);
            params.leftMargin = margin;
            params.rightMargin = margin;
            params.topMargin = margin;
            params.bottomMargin = margin;

            cell.setLayoutParams(params);
            return cell;
        }

        /**
         * After the delay, takes the text of tray view from and removes that view with a
         * LayoutTransition on its parent. A random replacement is appended to the tray at once.
         * The target grid cell gets its text and background only when a transition on that parent
         * ends.
         */
        private void moveToken(final int from, final int to, int delay) {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    // The fragment may have been detached before the delayed callback runs.
                    // Without an activity, the views and resources must not be used.
                    if(getActivity()==null)
                        return;
                    View fromView = rootView.findViewById(from);
                    final String old = ((TextView)fromView).getText().toString();

                    ViewGroup fromParent = (ViewGroup)fromView.getParent();

                    final TextView toParent = (TextView)rootView.findViewById(to);

                    LayoutTransition layoutTransition = new LayoutTransition();
                    layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
                        @Override
                        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                        }

                        // The listener runs for every transition that ends on the container,
                        // including sibling moves. Each run writes the same text and background,
                        // so the target ends up the same.
                        @Override
                        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                            if(getActivity()==null)
                                return;
                            if("=".equals(old)) {
                                toParent.setBackgroundResource(Theme.getTokenBgEq(1));
                            } else if(Token.isOperation(old)){
                                toParent.setBackgroundResource(Theme.getTokenBgOp(1));
                            } else {
                                toParent.setBackgroundResource(Theme.getTokenBgNumber(1));
                            }
                            toParent.setText(old);

                        }
                    });
                    fromParent.setLayoutTransition(layoutTransition);
                    fromParent.removeView(fromView);

                    tokens.addView(newToken(old));
                }
            }, delay);
        }

        /**
         * Spins the coin pile for one second and shows the given text, such as "-1", in both
         * counters.
         */
        public void coinStartAnimation(String text) {
            if(getActivity()==null)
                return;
            Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.coin_rotate);
            animation.setDuration(1000);
            coinsPile.startAnimation(animation);
            ncoins.setText(text);
            ncoins_usable.setText(text);
        }
        public void coinStopAnimation() {
            coinsPile.clearAnimation();
            coinsRedisplay();
        }

        /**
         * Puts back the fixed counts the tutorial shows: 6 coins, 1 usable.
         */
        public void coinsRedisplay() {
            Activity act = getActivity();
            if(act==null)
                return;
            ncoins.setText("6");
            ncoins_usable.setText("1");
        }
        /**
         * The tag "tokenchoice" is how toJoker finds this dialog again to dismiss it.
         */
        private void displayTokenChoiceDialog(String tag, int level) {
            if(getActivity()==null)
                return;
            TokenChoiceDialogFragment newFragment = new TokenChoiceDialogFragment();
            Bundle b = new Bundle();
            b.putString("tag", tag);
            b.putInt("level", level);
            newFragment.setArguments(b);

            // Playback goes on while the screen is stopped, so the state may already be saved.
            getActivity().getSupportFragmentManager().beginTransaction().add(newFragment, "tokenchoice").commitAllowingStateLoss();
        }

        /**
         * Removes a tray token as a joker. The rest of the sequence runs when its DISAPPEARING
         * transition ends: the coin spins with -1 and the coins area is highlighted. Two seconds
         * later the coin stops, the highlight goes and the choice dialog opens. Four seconds after
         * the transition, the dialog is closed if still open, a "4" tile is added and then moved
         * to pos5x3 two seconds after that.
         */
        private void toJoker(final int from, int delay) {
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    if(getActivity()==null)
                        return;

                    View fromView = rootView.findViewById(from);
                    ViewGroup fromParent = (ViewGroup)fromView.getParent();


                    LayoutTransition layoutTransition = new LayoutTransition();
                    layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
                        @Override
                        public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                        }

                        @Override
                        public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                            // Only the removal of the token itself starts the sequence. CHANGE
                            // transitions of the remaining tray tokens would otherwise start it
                            // again.
                            if(transitionType != LayoutTransition.DISAPPEARING)
                                return;
                            if(getActivity()==null)
                                return;

                            coinStartAnimation("-1");
                            coins.setBackgroundResource(R.drawable.yellow_button_droptarget);

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    coinStopAnimation();

                                    coins.setBackgroundResource(R.drawable.yellow_button);


                                    displayTokenChoiceDialog("2", 4);

                                }
                            }, 2000);

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if(getActivity()==null)
                                        return;
                                    DialogFragment df = (DialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag("tokenchoice");
                                    // The user may have closed it already by picking a number.
                                    if(df != null)
                                        df.dismissAllowingStateLoss();

                                    View newToken = newChosenToken("4");
                                    // Reuses the tok1 id, which is free because moveToken removed
                                    // the original tok1 at the start of the script. The id lets
                                    // moveToken find this tile.
                                    newToken.setId(R.id.tok1);

                                    tokens.addView(newToken);
                                    moveToken(R.id.tok1,R.id.pos5x3,2000);
                                }
                            }, 4000);
                        }
                    });
                    fromParent.setLayoutTransition(layoutTransition);
                    fromParent.removeView(fromView);
                }
            }, delay);
        }

        /**
         * Moves a token within the grid, costing a coin. The source view is looked up when move is
         * called, not when the callback runs. At delay the source cell is blanked and the coin
         * spins. One second later the coin stops and the target cell shows old with its matching
         * background.
         */
        private void move(final int from, final int to, final String old, int delay) {
            final TextView fromView = (TextView)rootView.findViewById(from);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(getActivity()==null)
                        return;

                    fromView.setText("");
                    fromView.setBackgroundResource(R.drawable.shape);
                    coinStartAnimation("-1");
                }
            }, delay);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if(getActivity()==null)
                        return;
                    coinStopAnimation();

                    TextView toView = (TextView)rootView.findViewById(to);

                    if("=".equals(old)) {
                        toView.setBackgroundResource(Theme.getTokenBgEq(1));
                    } else if(Token.isOperation(old)){
                        toView.setBackgroundResource(Theme.getTokenBgOp(1));
                    } else {
                        toView.setBackgroundResource(Theme.getTokenBgNumber(1));
                    }
                    toView.setText(old);

                }
            }, delay+1000);
        }
        /**
         * Token moves start 1.5 seconds apart, from 0 to 6000 ms. At 7000 ms, one second after the
         * last start, play is hidden and next is shown.
         */
        private void playPage0() {
            try {
                moveToken(R.id.tok1, R.id.pos1x3, 0);
                moveToken(R.id.tok2, R.id.pos2x3, 1500);
                moveToken(R.id.tok5, R.id.pos3x3, 3000);
                moveToken(R.id.tok4, R.id.pos4x3, 4500);
                moveToken(R.id.tok3, R.id.pos5x3, 6000);

                new Handler().postDelayed(new Runnable() {
                    public void run() {


                        play.setVisibility(View.GONE);
                        next.setVisibility(View.VISIBLE);

                    }
                }, 7000);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The joker starts at 6000 ms. Its dialog opens about 8 seconds in, and the chosen tile
         * appears about 10 seconds in. Next shows at 11000 ms.
         */
        private void playPage3() {

            moveToken(R.id.tok1, R.id.pos1x3, 0);
            moveToken(R.id.tok2, R.id.pos2x3, 1500);
            moveToken(R.id.tok3, R.id.pos3x3, 3000);
            moveToken(R.id.tok4, R.id.pos4x3, 4500);
            toJoker(R.id.tok5, 6000);

            new Handler().postDelayed(new Runnable() {
                public void run() {


                    play.setVisibility(View.GONE);
                    next.setVisibility(View.VISIBLE);

                }
            }, 11000);
        }

        /**
         * move starts at 4500 ms, after the 3 has landed in pos3x3, and shows it in pos5x3 at 5500
         * ms. At 7000 ms the "2" then fills the freed pos3x3, and the "=" goes to pos4x3 at 8500
         * ms. Replacement tray tiles get no id, so tok4 and tok5 still point at the original
         * tokens.
         */
        private void playPage4() {
            moveToken(R.id.tok1, R.id.pos1x3, 0);
            moveToken(R.id.tok2, R.id.pos2x3, 1500);
            moveToken(R.id.tok3, R.id.pos3x3, 3000);
            move(R.id.pos3x3, R.id.pos5x3,"3",4500);
            moveToken(R.id.tok5, R.id.pos3x3, 7000);
            moveToken(R.id.tok4, R.id.pos4x3, 8500);
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    play.setVisibility(View.GONE);
                    next.setVisibility(View.VISIBLE);

                }
            }, 9000);
        }

    }
}
