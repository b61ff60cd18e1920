/*
 * Runs a delivery-address checkout screen that fetches countries, then cities, fills two spinners,
 * and sends the entered address with the serialized cart. Loading starts in onCreate and chains
 * from the countries response into the cities request; only when both lists have arrived are the
 * spinners filled and the form shown. The Continue button checks every field and both selections
 * before posting the order. A success clears the cart and leaves the screen. Every failed request
 * shows a Retry snackbar that reissues that same request. All requests go through the single
 * client field.
 */
package fm.nassifzeytoun.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.CityAdapter;
import fm.nassifzeytoun.adapters.CountryAdapter;
import fm.nassifzeytoun.datalayer.Models.CheckoutResult;
import fm.nassifzeytoun.datalayer.Models.City;
import fm.nassifzeytoun.datalayer.Models.Country;
import fm.nassifzeytoun.datalayer.Models.StoreCartItem;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class CheckoutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Replaced by each new request, so cancelling it in onDestroy or onLoadingViewHide stops only
     * the requests of the client created last.
     */
    private MyHttpClient client;
    private LinearLayout rootLayout;
    private ProgressBar progressBar;
    private Spinner countrySpinner, citySpinner;
    private EditText firstNameInput, lastNameInput, streetInput, buildingInput, floorInput, phoneInput;
    private Button continueButton;

    // Data
    private ArrayList<Country> countries;
    /**
     * Both lists arrive from the server and receive a placeholder at index 0 in populateSpinners,
     * so a spinner position equals an index into these lists.
     */
    private ArrayList<City> cities;
    /**
     * Hold -1 while the placeholder row is selected, otherwise the spinner position; onClick
     * treats -1 as "not chosen".
     */
    private int selectedCountryIndex, selectedCityIndex;

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Content is shown at once; the address form itself stays hidden until populateSpinners
        // makes rootLayout visible.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:

                // All six text fields must be non-empty and both spinners must be off their
                // placeholder row; whitespace-only text still counts as filled.
                if (!firstNameInput.getText().toString().isEmpty() && !lastNameInput.getText().toString().isEmpty() && !streetInput.getText().toString().isEmpty()
                        && !buildingInput.getText().toString().isEmpty() && !floorInput.getText().toString().isEmpty() && !phoneInput.getText().toString().isEmpty()
                        && selectedCountryIndex != -1 && selectedCityIndex != -1) {

                    try {
                        submitCheckout();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {

                    // A single toast covers every missing field or selection; it does not say
                    // which one is missing.
                    Toast.makeText(getActivity(), getString(R.string.Field_required), Toast.LENGTH_SHORT).show();

                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Starts the countries-then-cities chain before onCreateView runs; the response
            // callbacks use progressBar and rootLayout, which are only assigned in onCreateView.
            loadCountries();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = withLoadingView(inflater, R.layout.fragment_checkout, R.color.dark_background);

        rootLayout = v.findViewById(R.id.root);
        progressBar = v.findViewById(R.id.mprogress);
        countrySpinner = v.findViewById(R.id.country);
        citySpinner = v.findViewById(R.id.city);
        firstNameInput = v.findViewById(R.id.firstname);
        lastNameInput = v.findViewById(R.id.lastname);
        streetInput = v.findViewById(R.id.street);
        buildingInput = v.findViewById(R.id.building);
        floorInput = v.findViewById(R.id.floor);
        phoneInput = v.findViewById(R.id.phoneNumber);
        continueButton = v.findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the "select option" row
                if (position == 0) {
                    // Example: with cities [Select, Beirut, Tripoli], choosing Tripoli gives
                    // position 2, and submitCheckout reads cities.get(2).
                    selectedCountryIndex = -1;
                } else {
                    selectedCountryIndex = position;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the "select option" row
                if (position == 0) {
                    // Same mapping as the country spinner: -1 for the placeholder, otherwise the
                    // raw position, which matches the index in cities.
                    selectedCityIndex = -1;
                } else {
                    selectedCityIndex = position;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (client != null) {
            // Cancels pending requests on destroy so their callbacks are not left running against
            // this fragment.
            client.cancelAllRequests(true);
        }
    }

    @Override
    public void onLoadingViewHide() {
        // Hiding the loading view also cancels the current client's requests, which aborts a
        // checkout in progress.
        if (client != null) {
            client.cancelAllRequests(true);
        }
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);

        // An empty string leaves the action bar without a title on this screen.
        return "";
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);

        return true;
    }

    /**
     * Called only after the cities request succeeds, which itself only runs after countries were
     * stored, so both lists are normally non-null here.
     */
    private void populateSpinners() {

        if (countries != null && cities != null) {

            rootLayout.setVisibility(View.VISIBLE);

            // The placeholder is inserted into the server lists themselves, shifting every real
            // entry up by one so that spinner positions line up with list indexes.
            countries.add(0, new Country(-1, getString(R.string.Select)));
            cities.add(0, new City(-1, getString(R.string.Select)));

            // Attach the adapters
            CountryAdapter countryAdapter = new CountryAdapter(getActivity(), R.layout.row_option_spinner_item, countries);
            CityAdapter cityAdapter = new CityAdapter(getActivity(), R.layout.row_option_spinner_item, cities);

            countrySpinner.setAdapter(countryAdapter);
            citySpinner.setAdapter(cityAdapter);

        }

    }

    private void loadCountries() throws JSONException, UnsupportedEncodingException {
        // A fresh client replaces the previous one, so Retry and the chained cities request each
        // get their own client.
        client = new MyHttpClient();

        final RequestDataProvider requestDataProvider = new RequestDataProvider(getActivity());
        final RequestModel requestModel = requestDataProvider.getCountries();
        // The TypeToken keeps the generic ServerResponse<ArrayList<Country>> type so the handler
        // can parse the list into Country objects.
        final Type type = new TypeToken<ServerResponse<ArrayList<Country>>>() {}.getType();

        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<ArrayList<Country>>(type) {

            @Override
            public void onServerSuccess(ArrayList<Country> serverData, String message) {
                // Skips storing data and starting the cities request once the fragment is
                // detached.
                if (getActivity() != null) {

                    countries = serverData;

                    try {
                        // Cities are requested only after countries succeed, so a countries
                        // failure means no cities request is ever sent.
                        loadCities();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The small progress bar marks the lookup requests; the checkout request uses
                // showLoading and dismissLoading instead.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onConnectivityError(String error) {
                // Connectivity, server and data errors are all reported the same way, with a Retry
                // that restarts from the countries request.
                showCountriesError(error);
            }

            @Override
            public void onServerFailure(String error) {
                showCountriesError(error);
            }

            @Override
            public void onDataError(String error) {
                showCountriesError(error);
            }
        });
    }

    private void loadCities() throws JSONException, UnsupportedEncodingException {

        client = new MyHttpClient();

        final RequestDataProvider requestDataProvider = new RequestDataProvider(getActivity());
        final RequestModel requestModel = requestDataProvider.getCities();
        final Type type = new TypeToken<ServerResponse<ArrayList<City>>>() {}.getType();

        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<ArrayList<City>>(type) {

            @Override
            public void onServerSuccess(ArrayList<City> serverData, String message) {
                if (getActivity() != null) {

                    // Replacing cities with the new server list discards any placeholder added by
                    // an earlier populateSpinners call.
                    cities = serverData;
                    populateSpinners();

                }
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onConnectivityError(String error) {
                // A cities failure retries only the cities request and keeps the countries already
                // loaded.
                showCitiesError(error);
            }

            @Override
            public void onServerFailure(String error) {
                showCitiesError(error);
            }

            @Override
            public void onDataError(String error) {
                showCitiesError(error);
            }
        });

    }

    private void submitCheckout() throws JSONException, UnsupportedEncodingException {

        // Every stored cart item is sent as one JSON array string built by Gson.
        final ArrayList<StoreCartItem> allItems = StoreCartItem.getAll();
        final Gson gson = new GsonBuilder().create();
        final String jsonArray = gson.toJson(allItems);

        client = new MyHttpClient();

        final RequestDataProvider requestDataProvider = new RequestDataProvider(getActivity());
        // Only the chosen city's id is passed; the country selection is validated in onClick but
        // is not part of the request. The selected index is valid only while cities still holds
        // its placeholder at index 0.
        final RequestModel requestModel = requestDataProvider.Checkout(firstNameInput.getText().toString(),
                lastNameInput.getText().toString(), cities.get(selectedCityIndex).getId(),
                streetInput.getText().toString(), buildingInput.getText().toString(), floorInput.getText().toString(), phoneInput.getText().toString(), jsonArray);

        final Type type = new TypeToken<ServerResponse<CheckoutResult>>() {}.getType();

        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<CheckoutResult>(type) {

            @Override
            public void onServerSuccess(CheckoutResult serverData, String message) {

                // The cart is cleared before the detached check, so a successful order empties the
                // cart even when the screen is no longer attached.
                StoreCartItem.deleteAll();

                if (getActivity() == null) {
                    return;
                }

                // The toast shows the message text returned by the server.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment is removed and the back stack popped, returning the user to the
                // previous screen.
                fragmentTransaction.remove(CheckoutFragment.this);
                fragmentTransaction.commit();
                fragmentManager.popBackStack();

            }

            @Override
            public void onStart() {
                super.onStart();
                // Full-screen loading blocks the form while the order is being sent.
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }

            @Override
            public void onConnectivityError(String error) {
                // Any checkout failure offers a Retry that rebuilds the request from the current
                // field values.
                showCheckoutError(error);
            }

            @Override
            public void onServerFailure(String error) {
                showCheckoutError(error);
            }

            @Override
            public void onDataError(String error) {
                showCheckoutError(error);
            }
        });

    }

    /**
     * No arguments are passed; all data is fetched by the fragment after it is created.
     */
    public static CheckoutFragment newInstance() {

        final CheckoutFragment fragment = new CheckoutFragment();

        return fragment;
    }

    private void showCountriesError(String message) {
        // No snackbar is shown once the fragment is detached, since getString and rootLayout both
        // need it attached.
        if (getActivity() != null) {

            // LENGTH_INDEFINITE keeps the message up until the user taps Retry or it is replaced
            // by another snackbar.
            final Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(Color.RED);
            snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Retry restarts the whole chain, so a countries success here will again
                        // request cities.
                        loadCountries();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            snackbar.show();

        }
    }

    private void showCitiesError(String message) {
        if (getActivity() != null) {

            final Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(Color.RED);
            snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Retry requests cities alone; populateSpinners then runs with the
                        // countries list kept from the earlier success.
                        loadCities();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            snackbar.show();

        }
    }

    private void showCheckoutError(String message) {
        if (getActivity() != null) {

            final Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(Color.RED);
            snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Retry resends the order without revalidating the form, using whatever
                        // the fields and the city selection hold at that moment.
                        submitCheckout();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            snackbar.show();

        }
    }

}
