/*
 * Builds and shows the list of countries for the phone step and lets PhoneNumberActivity look one
 * up by ISO code. load reads the resource entries, names each country in the device language,
 * sorts by that name and marks the first row of each letter so the adapter can draw section
 * headers. find rebuilds the whole list and matches by display name.
 */
package com.miverex.utter.ui.activity.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miverex.utter.R;
import com.miverex.utter.model.Country;
import com.miverex.utter.ui.activity.AbstractActivity;
import com.miverex.utter.ui.adapter.CountryAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Country picker. A row click (CountryViewHolder) returns the chosen Country as the result extra
 * "data" and closes the screen.
 */
public class CountryActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        setupBackToolbar(R.string.choose_country);

        RecyclerView list = (RecyclerView) findViewById(R.id.a_country_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CountryAdapter(load(this), this));
    }

    @Override
    public void onBackPressed() {
        // Closes with the slide-up exit animation instead of the default back transition, in both
        // the toolbar and system Back paths that end here.
        supportFinishAfterTransition();
        overridePendingTransition(R.anim.slide_up_no, R.anim.slide_up_out);
    }

    /**
     * Countries of R.array.countries ("ISO code" entries) sorted by their name in the current
     * locale. title holds the first letter on the first country of each letter, else "".
     */
    static List<Country> load(Context context) {
        String[] entries = context.getResources().getStringArray(R.array.countries);
        List<Country> countries = new ArrayList<>(entries.length);
        for (String entry : entries) {
            // Each entry must hold an ISO code and a dial code split by one space; parts[0] feeds
            // the name, parts[1] is kept as the code text, and an entry with no space fails on
            // parts[1].
            String[] parts = entry.split(" ");
            Country country = new Country();
            // The name comes from Locale in the current language, so both the shown names and
            // their order change with the device language.
            country.name = new Locale("", parts[0]).getDisplayCountry();
            country.code = parts[1];
            countries.add(country);
        }
        // A Collator orders by the locale's rules, so accented names sort beside their base
        // letters rather than after Z as a plain String compare would.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });
        String letter = "";
        for (Country country : countries) {
            // First letter upper-cased: for Albania, Algeria, Belgium the titles become "A", "",
            // "B", and letter carries the previous row's letter between passes.
            String first = country.name.substring(0, 1).toUpperCase();
            country.title = first.equals(letter) ? "" : first;
            letter = first;
        }
        return countries;
    }

    /**
     * The country of an ISO 3166 code, or null if the list has none.
     */
    static Country find(Context context, String iso) {
        // Matching is by display name, not by code, because load keeps no ISO code on Country;
        // each call reads and sorts the full list again.
        String name = new Locale("", iso).getDisplayCountry();
        for (Country country : load(context)) {
            if (country.name.equals(name)) {
                return country;
            }
        }
        return null;
    }
}
