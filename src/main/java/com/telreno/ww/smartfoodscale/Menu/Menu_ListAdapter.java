/*
 * Supplies the rows of a settings-style ListView from one flat list of MenuObjects, where selected
 * indices are marked as section headers. The addItem and addSectionHeaderItem calls must happen in
 * a fixed order, because getView picks each item's layout and behavior by hard-coded position.
 * Each row's controls are wired to MenuListener callbacks, web links opened through ACTION_VIEW,
 * or a coming-soon toast. Some button labels are read from the shared preferences file each time
 * the row is built. Two static helpers give buttons a rounded outline background.
 */
package com.telreno.ww.smartfoodscale.Menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.telreno.ww.smartfoodscale.Constant;
import com.telreno.ww.smartfoodscale.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class Menu_ListAdapter extends BaseAdapter {

    /**
     * All rows in display order, headers and items mixed. A row's index here is the position that
     * getView switches on.
     */
    private ArrayList<MenuObject> mData = new ArrayList<>();
    /**
     * Indices in mData that are section headers. The TreeSet keeps them unique and answers the
     * contains check in getItemViewType.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private LayoutInflater mInflater;
    private ArrayList<Button> buttonList = null;
    private MenuListener menuListener;

    /**
     * Opened once in the constructor and read when building the auto-lock row's label.
     */
    private SharedPreferences preferences;
    private Context context;
    /**
     * View type ids must stay within 0 to getViewTypeCount() minus 1, as ListView requires.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * The listener must be non-null, since every click handler calls it without a check. The
     * inflater and preferences fetched here are reused by each getView call.
     */
    public Menu_ListAdapter(Context context, MenuListener listener) {
        super();
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);

        preferences.getString(Constant.PREF_LOGIN, null);

        this.menuListener = listener;
    }

    /**
     * Each add calls notifyDataSetChanged, so loading the menu row by row triggers one refresh per
     * row.
     */
    public void addItem(final MenuObject item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final MenuObject item) {
        mData.add(item);
        // The new header's index is the last slot after the add. For example, with 4 rows already
        // present the header lands at index 4, and 4 is recorded.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Counts TYPE_ITEM and TYPE_HEADER only. Item rows share one type even though they use
        // several layouts.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Header membership is checked before any hard-coded item position. A header added at
        // index 3 therefore renders as a header, not as the third link row.
        return sectionHeader.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public MenuObject getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted ahead of others.
        return position;
    }

    /**
     * Builds a fresh row by inflating a layout chosen by position. The passed convertView is
     * overwritten and never reused. The positions assume the caller added rows in exactly this
     * order, with headers at the remaining indices.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                // Plain label rows: 1, 6 and 7 notify the listener, while 2 to 4 open a web page
                // in whatever app handles ACTION_VIEW.
                if (position == 1
                        || position == 2
                        || position == 3
                        || position == 4
                        || position == 6
                        || position == 7
                        ) {
                    convertView = mInflater.inflate(R.layout.row_item_label, null);
                    TextView txt = (TextView)convertView.findViewById(R.id.tvName_snackbar_row);
                    txt.setText(mData.get(position).getName());
                    // The handler captures the final position argument, so the switch below runs
                    // on the tapped row's own index.
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            switch (position) {
                                case 1 :
                                    menuListener.memberLoginClicked();
                                    break;
                                case 2 :
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("http://store.example"));
                                    // If no installed app can handle the URI, startActivity throws
                                    // ActivityNotFoundException, and nothing here catches it.
                                    context.startActivity(intent);
                                    break;
                                case 3:
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("http://www.tutorial.example/tutorial/"));
                                    context.startActivity(intent);
                                    break;
                                case 4:
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://www.facebook.com/example-page"));
                                    context.startActivity(intent);
                                    break;
                                case 6:
                                    // Rows 6 and 7 share one callback and are told apart only by
                                    // this flag: false here, true for row 7.
                                    menuListener.myfoodClicked(false);
                                    break;
                                case 7:
                                    menuListener.myfoodClicked(true);
                                    break;
                                default:
                                    Toast.makeText(context.getApplicationContext(),
                                            Constant.TEXT_COMING_SOON, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                else if (position == 9){//switch
                    convertView = mInflater.inflate(R.layout.row_item_switch, null);
                    Switch switch_headphone = (Switch)convertView.findViewById(R.id.simpleSwitch);
                    // The switch is set checked every time the row is built, so any toggle shows
                    // only until the row is rebuilt.
                    switch_headphone.setChecked(true);
                }
                else if (position == 11){//segment button unit
                    // The four segments pass codes 1 to 4 to defaultUnitClicked. The listener
                    // decides what each code means.
                    convertView = mInflater.inflate(R.layout.row_item_segment_unit, null);
                    TextView txt = (TextView)convertView.findViewById(R.id.txtTitle);
                    txt.setText(mData.get(position).getName());
                    Button btn_seg_1, btn_seg_2, btn_seg_3, btn_seg_4;

                    btn_seg_1 = (Button)convertView.findViewById(R.id.btn_seg_1);
                    btn_seg_2 = (Button)convertView.findViewById(R.id.btn_seg_2);
                    btn_seg_3 = (Button)convertView.findViewById(R.id.btn_seg_3);
                    btn_seg_4 = (Button)convertView.findViewById(R.id.btn_seg_4);
                    btn_seg_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.defaultUnitClicked(1);
                        }
                    });
                    btn_seg_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.defaultUnitClicked(2);
                        }
                    });
                    btn_seg_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.defaultUnitClicked(3);
                        }
                    });
                    btn_seg_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.defaultUnitClicked(4);
                        }
                    });

                }
                else if (position ==12){//segment button shutofftime
                    // Same pattern as the unit row, but with its own button ids and
                    // shutOffTimerClicked codes 1 to 4.
                    convertView = mInflater.inflate(R.layout.row_item_segment_shutofftime, null);
                    TextView txt = (TextView)convertView.findViewById(R.id.txtTitle);
                    txt.setText(mData.get(position).getName());
                    Button btn_seg_1, btn_seg_2, btn_seg_3, btn_seg_4;

                    btn_seg_1 = (Button)convertView.findViewById(R.id.btn_seg_s1);
                    btn_seg_2 = (Button)convertView.findViewById(R.id.btn_seg_s2);
                    btn_seg_3 = (Button)convertView.findViewById(R.id.btn_seg_s3);
                    btn_seg_4 = (Button)convertView.findViewById(R.id.btn_seg_s4);
                    btn_seg_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.shutOffTimerClicked(1);
                        }
                    });
                    btn_seg_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.shutOffTimerClicked(2);
                        }
                    });
                    btn_seg_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.shutOffTimerClicked(3);
                        }
                    });
                    btn_seg_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.shutOffTimerClicked(4);
                        }
                    });

                }
                else if (position == 16 ){//segment button transmission mode
                    // A two-segment row passing 1 or 2 to tansmissionModeClicked.
                    convertView = mInflater.inflate(R.layout.row_item_segment_transmission, null);
                    TextView txt = (TextView)convertView.findViewById(R.id.txtTitle);
                    txt.setText(mData.get(position).getName());
                    Button btn_seg_1, btn_seg_2;

                    btn_seg_1 = (Button)convertView.findViewById(R.id.btn_seg_t1);
                    btn_seg_2 = (Button)convertView.findViewById(R.id.btn_seg_t2);
                    btn_seg_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.tansmissionModeClicked(1);
                        }
                    });
                    btn_seg_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menuListener.tansmissionModeClicked(2);
                        }
                    });

                }
                else if (position == 19){// version
                    convertView = mInflater.inflate(R.layout.row_item_version, null);
                    TextView titleText = (TextView)convertView.findViewById(R.id.txtTitleV);
                    TextView versionText = (TextView)convertView.findViewById(R.id.txtVersion);
                    titleText.setText(mData.get(position).getName());
                    // The pattern puts the string first and the number in parentheses, giving
                    // 78.6(379).
                    versionText.setText(String.format("%s(%d)", "78.6", 379));
                }
                else {//button
                    // Fallback for every other item index: a title plus an outlined button. Only
                    // indices 13 to 18 attach behavior, so an unlisted index such as 20 shows a
                    // button that does nothing.
                    convertView = mInflater.inflate(R.layout.row_item_buttons, null);
                    TextView txt = (TextView)convertView.findViewById(R.id.txtTitleButton);
                    txt.setText(mData.get(position).getName());
                    Button btn = (Button)convertView.findViewById(R.id.btnButton);
                    setRoundedDrawable(btn);
                    if(position == 13) {
                        // The label reflects the stored flag only when the row is built. It
                        // changes on screen only after getView runs again, for example after
                        // notifyDataSetChanged.
                        boolean onOff = preferences.getBoolean(Constant.PREF_PREVENTAUTOLOCK, false);
                        btn.setText(onOff ? "on" : "off");
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menuListener.preventPhoneLockWhileActiveClicked();
                            }
                        });
                    }
                    else if (position == 14 ){
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Row 14 only shows the coming-soon toast.
                                Toast.makeText(context.getApplicationContext(),
                                        Constant.TEXT_COMING_SOON, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else if (position == 15 ) {
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menuListener.buzzerControlClicked();
                            }
                        });
                    }
                    else if (position == 17 ){//region button
                        SharedPreferences spref = context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
                        // Shows the saved country, falling back to United States when the key is
                        // missing (null) or stored as an empty string.
                        String value = spref.getString(Constant.PREF_COUNTRY, null);
                        if (value != null && !value.isEmpty())
                            btn.setText(value);
                        else
                            btn.setText("United States");
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                menuListener.regionClicked();

                            }
                        });
                    }
                    else if (position == 18){//language button
                        SharedPreferences spref = context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
                        // Same lookup as the region row, with English as the fallback for a
                        // missing or empty language.
                        String value = spref.getString(Constant.PREF_LANG, null);
                        if (value != null && !value.isEmpty())
                            btn.setText(value);
                        else
                            btn.setText("English");
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                menuListener.languageClicked();

                            }
                        });
                    }
                }

                break;
            case TYPE_HEADER:
                // Header rows are display only and get no click handler.
                convertView = mInflater.inflate(R.layout.row_item_header, null);
                TextView textView = (TextView) convertView.findViewById(R.id.textSeparator);
                textView.setText(mData.get(position).getName());
                break;
        }
        return convertView;
    }

    public static class ViewHolder{
        public TextView textView;
    }

    /**
     * Replaces the view's background with a new rectangle drawable that has a 5 pixel grey stroke,
     * an 80 pixel corner radius and no fill color set. The sizes are raw pixels rather than dp, so
     * they look smaller on denser screens.
     */
    public static void setRoundedDrawable(View view){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(80);
        drawable.setStroke(5, Color.parseColor("#5E5F5E"));
        view.setBackgroundDrawable(drawable);
    }
    public static void setRoundedDrawable(Button button, String color){
        // Precondition: the background must already be a GradientDrawable, such as one set by the
        // overload above, or this cast throws ClassCastException. The drawable is changed in place
        // rather than replaced.
        GradientDrawable drawable = (GradientDrawable)button.getBackground();
        // color must be a string that Color.parseColor accepts, such as #5E5F5E, or it throws
        // IllegalArgumentException. The stroke and the text get the same color.
        drawable.setStroke(5, Color.parseColor(color));
        drawable.setCornerRadius(80);
        button.setTextColor(Color.parseColor(color));
    }
}
