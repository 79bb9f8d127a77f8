/*
 * Builds a two-row menu over a fragment area and swaps in ChangePassFragment or
 * HackAttemptFragment for the tapped row. The row position is the only link between the list and
 * the content: showCategoryData maps position 0 to the lock-type fragment and every other position
 * to the intruder photos. On a fresh start the intruder photos show first. After a recreation, the
 * fragment manager restores the last fragment instead.
 */
package com.app.applocker.applock.photovault;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.app.applocker.R;
import com.app.applocker.applock.adapter.MenuOptionAdapter;
import com.app.applocker.applock.fragment.ChangePassFragment;
import com.app.applocker.applock.fragment.HackAttemptFragment;
import com.app.applocker.applock.object.OptionMenu;

import java.util.ArrayList;

/**
 * The vault home, opened by the lock screens on a right entry: a category list (0 lock type,
 * 1 intruder photos) above the area that shows the chosen category. Leaving returns RESULT_OK,
 * which closes the lock screen under it too.
 */
public class MainActivity extends AppCompatActivity {
    ListView lvOptions;
    MenuOptionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault_home);
        lvOptions = (ListView) findViewById(R.id.lvOptions);
        adapter = new MenuOptionAdapter(this);
        ArrayList<OptionMenu> options = new ArrayList<OptionMenu>();
        options.add(new OptionMenu("Lock type", R.drawable.ic_selected_setting));
        options.add(new OptionMenu("Intruder photos", R.drawable.ic_thumbnail));
        // The order of these adds fixes the positions that showCategoryData switches on, so
        // swapping them would open the wrong fragment for each row.
        adapter.addAll(options);
        lvOptions.setAdapter(adapter);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showCategoryData(position);
            }
        });
        // Skipped when restoring, because the fragment manager re-adds the saved fragment itself
        // and a second replace would discard it.
        if (savedInstanceState == null) {
            showCategoryData(1);
        }
    }

    public void showCategoryData(int position) {
        // Any position but 0 falls to HackAttemptFragment, so a third row added to the list would
        // also show intruder photos unless this test changes.
        Fragment fragment = position == 0 ? new ChangePassFragment() : new HackAttemptFragment();
        // The replace is committed without addToBackStack, so Back never steps through earlier
        // categories and goes straight to onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
