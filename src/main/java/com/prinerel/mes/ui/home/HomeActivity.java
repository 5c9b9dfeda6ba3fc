/*
 * Shows a home screen of nine menu buttons and, when one is tapped, opens HomeListActivity for
 * that entry and sets the main title. onCreate inflates the layout and then registers this
 * activity as the click listener on each button. onClick builds an intent that carries the tapped
 * view id under Constants.HOME_MENU_ID_KEY and passes it to MainActivity.startNewActivity. It then
 * picks the title from home_menu_title_array by the button's position.
 */
package com.prinerel.mes.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prinerel.mes.R;
import com.prinerel.mes.ui.BaseUIActivity;
import com.prinerel.mes.ui.Constants;
import com.prinerel.mes.ui.MainActivity;

public class HomeActivity extends BaseUIActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initMenuBtns, because findViewById only searches the
        // current content view.
        setContentView(R.layout.home_activity);

        initMenuBtns();
    }

    private void initMenuBtns() {
        initMenuBtn(R.id.home_menu_01);
        initMenuBtn(R.id.home_menu_02);
        initMenuBtn(R.id.home_menu_03);
        initMenuBtn(R.id.home_menu_04);
        initMenuBtn(R.id.home_menu_05);
        initMenuBtn(R.id.home_menu_06);
        initMenuBtn(R.id.home_menu_07);
        initMenuBtn(R.id.home_menu_08);
        initMenuBtn(R.id.home_menu_09);
    }

    /**
     * One listener serves all nine buttons, and onClick tells them apart by view id.
     */
    private void initMenuBtn(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tapped button's resource id travels in the intent, so the opened screen receives
        // which menu entry started it.
        Intent it = new Intent(this, HomeListActivity.class);
        it.putExtra(Constants.HOME_MENU_ID_KEY, v.getId());

        MainActivity.startNewActivity(it);

        // The title index is the button's number minus one, so home_menu_09 takes element 8. Any
        // other id leaves the title unchanged.
        switch (v.getId()) {
            case R.id.home_menu_01:
                MainActivity.setTitle(getResources().getStringArray(R.array.home_menu_title_array)[0]);
                break;
            case R.id.home_menu_02:
                MainActivity.setTitle(getResources().getStringArray(R.array.home_menu_title_array)[1]);
                break;
            case R.id.home_menu_03:
                MainActivity.setTitle(getResources().getStringArray(R.array.home_menu_title_array)[2]);
                break;
            case R.id.home_menu_04:
                MainActivity.setTitle(getResources().getStringArray(R.array.home_menu_title_array)[3]);
                break;
            case R.id.home_menu_05:
                MainActivity.setTitle(getResources().getStringArray(R.array.home_menu_title_array)[4]);
                break;
            case R.id.home_menu_06:
                MainActivity.setTitle(getResources().getStringArray(R.array.home_menu_title_array)[5]);
                break;
            case R.id.home_menu_07:
                MainActivity.setTitle(getResources().getStringArray(R.array.home_menu_title_array)[6]);
                break;
            case R.id.home_menu_08:
                MainActivity.setTitle(getResources().getStringArray(R.array.home_menu_title_array)[7]);
                break;
            case R.id.home_menu_09:
                MainActivity.setTitle(getResources().getStringArray(R.array.home_menu_title_array)[8]);
                break;
        }
    }
}
