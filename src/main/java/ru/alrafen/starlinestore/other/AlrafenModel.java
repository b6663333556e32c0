/*
 * Keeps the app's process-wide state in one lazily created instance: the init stamp, the country
 * list and chosen country, the current point and address, the list sort choices, and a few values
 * kept in SharedPreferences. initStamp or init must run first, because it sets the context that
 * the preference, location and image loader methods all read. The stamp comes from init.json read
 * through AlrafenUtils, or else from a data file under .alrafen on external storage. The position
 * comes either from stored coordinates or from the last known fix of the system providers.
 * startAddressTask turns that position into an address and country name, which
 * setCountriesResponse then matches against the loaded country list.
 */
package ru.alrafen.starlinestore.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lid.android.commons.log.AppLog;
import com.lid.android.commons.net.NetworkException;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.alrafen.starlinestore.R;
import ru.alrafen.starlinestore.net.NetConstants;
import ru.alrafen.starlinestore.net.categories.CategoriesResponse;
import ru.alrafen.starlinestore.net.country.Country;
import ru.alrafen.starlinestore.net.country.CountryConnection;
import ru.alrafen.starlinestore.net.country.CountryReader;
import ru.alrafen.starlinestore.net.country.CountryResponse;
import ru.alrafen.starlinestore.net.favorite.FavoriteResponse;
import ru.alrafen.starlinestore.net.init.InitResponse;
import ru.alrafen.starlinestore.net.map_address.AddressConnection;
import ru.alrafen.starlinestore.net.map_address.AddressReader;
import ru.alrafen.starlinestore.net.map_address.AddressResponse;

public class AlrafenModel implements NetConstants {

    public interface ImageLoaderListener {
        public void success(Bitmap bitmap);
    }

    /**
     * Created on the first getInstance call and then shared, so every caller sees the same
     * location, country and sort state.
     */
    private static AlrafenModel instance;
    /**
     * Null until initStamp or init runs; the preference, image and location methods dereference
     * it, so they rely on one of those having been called.
     */
    private Context context;

    //region MODEL
    private ArrayList<Country> countries;
    private FavoriteResponse favoriteResponse;
    private CategoriesResponse categoriesResponse;
    //endregion

    private Country country;
    /**
     * Country title from the last address lookup; setCountriesResponse uses it to pick the current
     * country.
     */
    private String countryName;
    private String deliverySort;
    private String pickupSort;
    private InitResponse initResponse;

    private String address;
    /**
     * Time of the last address lookup; isLocationRefine treats a point older than 15 minutes as
     * stale in auto mode.
     */
    private Date lastLocationDate;
    private ImageLoader imageLoader;

    /**
     * Kept in step with initResponse by setInitResponse, and its null value is what lets initStamp
     * run its work once.
     */
    public String stamp;
    /**
     * Holds the last segment of the package name, which forms the subfolder under .alrafen used by
     * readFromFile and isNeedUseExternal.
     */
    private List<String> folders = new ArrayList<>();

    private LocationManager locationManager;

    /**
     * -1 in either coordinate means no point is held; getLocation, isLocationRefine and
     * isNotRefineLocation all test for it.
     */
    private double lattitude = -1;
    private double longitude = -1;
    /**
     * When true, the position comes from the system providers and expires; when false, the stored
     * coordinates are used as they are.
     */
    private boolean isLocationAutoMode = true;
    private boolean isNeedShowLocationSettings = true;

    private static final boolean IS_NEED_USE_DEFAULT_POSITION = false;

    private AlrafenModel() {

    }

    /**
     * Builds the instance on first use only; every later call returns the same object, with
     * whatever state earlier calls left in it.
     */
    public static AlrafenModel getInstance() {
        if (instance == null) {
            instance = new AlrafenModel();
        }
        return instance;
    }

    /**
     * Does nothing once stamp is set, so repeated calls keep the first result. The folders list is
     * filled first because isNeedUseExternal and readFromFile build their paths from it.
     */
    public void initStamp(Context applicationContext) {
        if (stamp == null) {
            try {
                PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                // For a package named ru.alrafen.starlinestore the split gives four parts and the
                // last, starlinestore, becomes the folder; the isEmpty check keeps a second call
                // from adding it twice.
                final String[] s = pInfo.packageName.split("\\.");
                if (s != null && s.length > 0 && folders.isEmpty()) {
                    folders.add(s[s.length-1]);
                }
            }catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
            final String jsonInit = AlrafenUtils.readFromFile("init.json", applicationContext);
            InitResponse initResponse = new InitResponse();
            // When external storage is usable and init.json reads as an empty string, the stamp
            // comes only from the external data file. Note that isNeedUseExternal also creates
            // that folder and file as a side effect.
            if (isNeedUseExternal() && "".equals(jsonInit)) {
                stamp = readFromFile();
                if (stamp != null) {
                    initResponse.setStamp(stamp);
                }
            } else {
                // If init.json does not parse, fromJsonString yields null and the external data
                // file is tried instead. If that also gives nothing, initResponse stays null and
                // is replaced with an empty one below.
                initResponse = initResponse.fromJsonString(jsonInit);
                if (initResponse != null) {
                    stamp = initResponse.getStamp();
                } else {
                    stamp = readFromFile();
                    if (stamp != null) {
                        initResponse = new InitResponse();
                        initResponse.setStamp(stamp);
                    }
                }
            }
            setInitResponse(initResponse != null ? initResponse : new InitResponse());
            // The context must be stored before loadFiltersSort and initImageLoader run, because
            // both read it.
            context = applicationContext;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            loadFiltersSort();
            initImageLoader();
        }
    }

    /**
     * Reads .alrafen/<folders>/data from external storage and joins all its lines with no
     * separator, so a file holding "ab" and "cd" on two lines gives "abcd". Returns null when the
     * file is missing, empty or unreadable.
     */
    public String readFromFile () {

        File dirs = Environment.getExternalStorageDirectory();
        String path = ".alrafen/" + getPath() + "/data";
        File gpxfile = new File(dirs, path);

        FileReader fis;
        try {
            fis = new FileReader(gpxfile);
            BufferedReader bufRead = new BufferedReader(fis, 100);
            try {
                String line = "";
                // On an empty file this first readLine is null, the loop reads null once more and
                // stops, and null is returned.
                String result = bufRead.readLine();

                while(line != null) {
                    line = bufRead.readLine();
                    if (line != null) {
                        result += line;
                    }
                }

                return result;
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    bufRead.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;

    }

    /**
     * Joins the folder names with slashes and drops the trailing one, so ["starlinestore"] gives
     * "starlinestore".
     */
    private String getPath() {
        String result = "";

        for (String folder : folders) {
            result += (""+folder+"/");
        }

        return result.substring(0, result.length()-1);
    }

    /**
     * Reports true only when external storage is mounted for writing, and on the way creates
     * .alrafen, each folder level and an empty data file if they are missing.
     */
    public boolean isNeedUseExternal() {
        boolean result = false;

        if (isExternalStorageReadable() && isExternalStorageWritable()) {
            result = true;
        }

        if (result) {
            File dirs = Environment.getExternalStorageDirectory();

            File file = new File(dirs, ".alrafen");
            if(!file.exists()) {
                file.mkdir();
            }

            for (String folder : folders) {
                file = new File(file, folder);
                if(!file.exists()) {
                    file.mkdir();
                }
            }

            file = new File(file, "data");
            if(!file.exists()) {
                try {
                    // The result then depends on whether the new file could be created; when the
                    // file already exists it stays true.
                    result = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Sets up the context, location manager, sort choices and image loader without touching the
     * stamp. Unlike initStamp, it stores the application context rather than the one passed in.
     */
    public void init(Context applicationContext) {
        context = applicationContext.getApplicationContext();
        locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);

        loadFiltersSort();

        initImageLoader();
    }

    /**
     * Fetches the country list only once; after that it reuses the held list and just repeats the
     * matching against the current countryName. Network and other failures are logged, and the
     * previous state is kept.
     */
    public void startCountryTask() {
        if (countries == null) {
            try {
                CountryResponse response = new CountryResponse();
                CountryReader reader = new CountryReader();
                CountryConnection<CountryResponse> connection = new CountryConnection<>();
                connection.open(reader, "store.example", GET, false);
                response = connection.request(COUNTRY_PATH, response);
                // The response is passed where an ArrayList of Country is expected, so the parsed
                // response itself serves as the country list.
                setCountriesResponse(response);
            } catch (NetworkException e) {
                AppLog.e("alrafen", e.getMessage());
            } catch (Exception e) {
                AppLog.e("alrafen", e.getMessage());
            }
        } else {
            setCountriesResponse(countries);
        }
    }

    /**
     * Turns the device's position into the point, address and country that the shop lists send,
     * unless a refined one is held. With no position, or when the request fails, nothing changes.
     */
    public void startAddressTask() {
        Location location = isLocationRefine() ? null : getLocation();
        if (location != null) {
            try {
                AddressConnection<AddressResponse> connection = new AddressConnection<>();
                connection.setParam("lat", "" + location.getLatitude());
                connection.setParam("lng", "" + location.getLongitude());
                connection.open(new AddressReader(), MAPS_HOST, GET, false);
                AddressResponse.MapShortAddress address = connection.request(ADDRESS_TEMPLATE_PATH, new AddressResponse()).getAddress();
                // setAddress with a MapShortAddress also records lastLocationDate, which keeps
                // isLocationRefine true for 15 minutes in auto mode, so calls made within that
                // window skip the request.
                if (address != null) {
                    setAddress(address);
                }
            } catch (Exception e) {
                AppLog.e("alrafen", e.getMessage());
            }
        }
    }

    /**
     * In manual mode it builds a Location from the stored coordinates, or returns null if either
     * is -1. In auto mode it returns the last known fix of the providers, or null.
     */
    public Location getLocation() {
        Location location = null;
        if (!isLocationAutoMode()) {
            if (getLattitude() != -1 && getLongitude() != -1) {
                location = new Location("network");
                location.setLatitude(getLattitude());
                location.setLongitude(getLongitude());
            }
        } else {
            try{
                // getting GPS status
                boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                // getting network status
                boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

                // Priority among providers is passive over network, and GPS only when neither gave
                // a fix. A passive fix replaces a network one, while a GPS fix is never read once
                // another provider has answered.
                if (isGPSEnabled || isNetworkEnabled || isPassiveEnabled) {
                    if (isNetworkEnabled) {
                        Log.d("Network", "Network Enabled");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    }


                    if (isPassiveEnabled) {
                        Log.d("Network", "Network Enabled");
                        if (locationManager != null) {
                            // A passive provider with no fix keeps the network one
                            Location passive = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                            if (passive != null) {
                                location = passive;
                            }
                        }
                    }


                    // GPS is only used when no other provider gave a location
                    if (isGPSEnabled) {
                        if (location == null) {
                            Log.d("GPS", "GPS Enabled");
                            if (locationManager != null) {
                                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a missing location permission, is only printed; the
                // method then returns whatever fix was found before the failure, or null.
                e.printStackTrace();
            }
        }

        return location;
    }

    public void removeLocationUpdates(LocationListener locationListener) {
    }

    public boolean isLocationAutoMode() {
        return isLocationAutoMode;
    }

    public void setLocationAutoMode(boolean isLocationAutoMode) {
        this.isLocationAutoMode = isLocationAutoMode;
    }

    public boolean isNeedShowLocationSettings() {
        return isNeedShowLocationSettings;
    }

    public void setNeedShowLocationSettings(boolean isNeedShowLocationSettings) {
        this.isNeedShowLocationSettings = isNeedShowLocationSettings;
    }

    /**
     * Needs context to be set. Images are cached on disk without limit under files/alrafen/images,
     * and also in a memory cache of 2 * 1024 * 1024 = 2097152 bytes.
     */
    public void initImageLoader() {
        File root = context.getFilesDir();
        final File imgRootFile = new File(root + "/alrafen/images/");
        imgRootFile.mkdirs();

        RotateAnimation anim = new RotateAnimation(0f, 350f, 15f, 15f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);

        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // The library runs ten download threads at priority NORM_PRIORITY - 2, and the downloader
        // gets an 80000 ms connect timeout and a 240000 ms read timeout.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(10)
                .defaultDisplayImageOptions(option)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .imageDownloader(new BaseImageDownloader(context, 80000, 240000))
                .discCache(new UnlimitedDiscCache(imgRootFile))
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    /**
     * Loads the image into imageView, creating the loader on first use. While the image downloads,
     * a rotating 32sp spinner bitmap stands in for it.
     */
    public void displayImage(final String image, final ImageView imageView) {
        if (imageLoader == null) {
            initImageLoader();
        }

        imageLoader.displayImage(image, imageView, new ImageLoadingListener() {
            private ImageView.ScaleType scaleType;
            private Animation animationRotateCenter;

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                animationRotateCenter = AnimationUtils.loadAnimation(context, R.anim.rotate_center);
                imageView.startAnimation(animationRotateCenter);
                // scaleType is never read from the view, so it is always FIT_CENTER, and that is
                // the scale type restored after loading.
                if (null == scaleType) {
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                }
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_anim2);
                // At a scale of 2 pixels per sp, 32sp becomes 64 px, so the spinner bitmap is
                // scaled to 64 by 64.
                int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, context.getResources().getDisplayMetrics());
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, context.getResources().getDisplayMetrics());
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                view.clearAnimation();
                // CENTER here means the spinner is still shown, so only then is it cleared and the
                // scale type put back; any other image already in the view is left alone.
                if (imageView.getScaleType() == ImageView.ScaleType.CENTER) {
                    imageView.setImageBitmap(null);
                    imageView.setScaleType(scaleType);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                view.clearAnimation();
                imageView.setImageBitmap(loadedImage);
                imageView.setScaleType(scaleType);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                view.clearAnimation();
                if (imageView.getScaleType() == ImageView.ScaleType.CENTER) {
                    imageView.setImageBitmap(null);
                    imageView.setScaleType(scaleType);
                }
            }
        });
    }

    public double getLattitude() {
        return lattitude;
    }

    public void setLattitude(double lattitude) {
        this.lattitude = lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * Stores the list and picks the current country. The first title equal to countryName wins,
     * with Й and И treated as the same letter. If none matches, the entry titled Россия is used,
     * or a blank new Country when the list has none.
     */
    public void setCountriesResponse(ArrayList<Country> countriesResponse) {
        this.countries = countriesResponse;
        setCountry(null);
        if (countries != null) {
            Country defaultCountry = new Country();
            for (Country cn : countries) {
                // Example: with countryName "Иемен", a title "Йемен" matches once both have Й and
                // й turned into И and и. With countryName null, only the Россия fallback can
                // apply.
                if (cn.getTitle().equals(countryName) ||
                        (countryName != null &&
                                cn.getTitle().replace("Й", "И").replace("й", "и").equals(
                                        countryName.replace("Й", "И").replace("й", "и")
                                )
                        )
                        ) {
                    setCountry(cn);
                    break;
                } else if (cn.getTitle().equals("Россия") ||
                        cn.getTitle().replace("Й", "И").replace("й", "и").equals(
                                "Россия".replace("Й", "И").replace("й", "и")
                        )) {
                    defaultCountry = cn;
                }
            }

            // country was cleared at the start, so it is null here exactly when no title matched.
            if (this.country == null) {
                setCountry(defaultCountry);
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    //region MODEL MANIPULATE
    public FavoriteResponse getFavoriteResponse() {
        return favoriteResponse;
    }

    public void setFavoriteResponse(FavoriteResponse favoriteResponse) {
        this.favoriteResponse = favoriteResponse;
    }

    public CategoriesResponse getCategoriesResponse() {
        return categoriesResponse;
    }

    public void setCategoriesResponse(CategoriesResponse categoriesResponse) {
        this.categoriesResponse = categoriesResponse;
    }
    //endregion

    //region SORT MODEL
    public String getFiltersFor(int requestType) {
        // Type 0 gives the delivery sort and type 1 the pickup sort; any other type gives
        // "distance", without reading stored state.
        String value;
        switch (requestType) {
            case 0:
                value = deliverySort;
                break;
            case 1:
                value = pickupSort;
                break;
            default:
                value = "distance";
                break;
        }
        return value;
    }

    /**
     * A key missing from the filters preferences is reset to its default, which also writes that
     * default back, so after the first run both keys are always present.
     */
    private void loadFiltersSort() {
        SharedPreferences settings = context.getSharedPreferences("filters", Context.MODE_PRIVATE);
        if (settings.contains("deliverySort")) {
            deliverySort = settings.getString("deliverySort", "");
        } else {
            resetFiltersFor(0);
        }
        if (settings.contains("pickupSort")) {
            pickupSort = settings.getString("pickupSort", "");
        } else {
            resetFiltersFor(1);
        }
    }

    /**
     * Updates the held value and saves it at once. Types other than 0 and 1 change nothing, and
     * saveFiltersSort writes nothing for them either.
     */
    public void setFiltersFor(int requestType, String value) {
        switch (requestType) {
            case 0:
                deliverySort = value;
                break;
            case 1:
                pickupSort = value;
                break;
            default:
                break;
        }
        saveFiltersSort(requestType);
    }

    private void saveFiltersSort(int requestType) {
        SharedPreferences settings = context.getSharedPreferences("filters", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        switch (requestType) {
            case 0:
                editor.putString("deliverySort", deliverySort);
                break;
            case 1:
                editor.putString("pickupSort", pickupSort);
                break;
            default:
                break;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read already sees the new value.
        editor.apply();
    }

    /**
     * Restores the default: "popular" for type 0 and "distance" for type 1. For any other type the
     * empty string is passed on, and setFiltersFor ignores it.
     */
    public void resetFiltersFor(int requestType) {
        String data = "";
        switch (requestType) {
            case 0:
                data = "popular";
                break;
            case 1:
                data = "distance";
                break;
            default:
                break;
        }
        setFiltersFor(requestType, data);
    }
    //endregion

    public static class PurchaseData implements Serializable {
        public String token;
        public String cardNumber;
        public String month;
        public String year;
        public String owner;

        /**
         * Instances are turned into JSON by Gson for the purchase preferences, so the field names
         * here are the JSON keys read back by getPurchaseData.
         */
        public PurchaseData(String token, String cardNumber, String month, String year, String owner) {
            this.token = token;
            this.cardNumber = cardNumber;
            this.month = month;
            this.year = year;
            this.owner = owner;
        }
    }

    public InitResponse getInitResponse() {
        return initResponse;
    }

    /**
     * A non-null response also overwrites stamp with its own stamp, which may be null; passing
     * null keeps the current stamp.
     */
    public void setInitResponse(InitResponse initResponse) {
        this.initResponse = initResponse;
        if (initResponse != null) {
            stamp = initResponse.getStamp();
        }
    }

    /**
     * Only auto mode forgets the point and address; a manually chosen point survives.
     * lastLocationDate is left as it is, but the -1 coordinates already make isLocationRefine
     * false.
     */
    public void clearLocation() {
        if (isLocationAutoMode()) {
            //Clear location
            setLattitude(-1);
            setLongitude(-1);
            setAddress((String) null);
        }
    }

    /**
     * Copies the lookup's point, address and country name, and stamps the time used by
     * isLocationRefine. The country name only takes effect the next time setCountriesResponse
     * runs.
     */
    public void setAddress(AddressResponse.MapShortAddress address) {
        setLongitude(address.getLng());
        setLattitude(address.getLat());
        setAddress(address.getAddress());
        setCountryName(address.getCountry());
        lastLocationDate = new Date();
    }

    /**
     * True means the held point can be used without a new lookup. In auto mode the point must be
     * complete and under 15 minutes old; in manual mode it only has to be complete.
     */
    public boolean isLocationRefine() {
        boolean result = true;
        if (isLocationAutoMode()) {
            Date currentDate = new Date();
            long minute = 1000 * 60;
            // 15 * minute is 900000 ms. A point set 10 minutes ago passes this check and is then
            // judged on completeness; one set exactly 15 minutes ago is stale.
            if (lastLocationDate == null || (currentDate.getTime() - lastLocationDate.getTime()) >= 15*minute) {
                result = false;
            } else {
                if ((getLattitude() == -1) || (getLongitude() == -1) || getAddress() == null ||
                        getAddress().isEmpty()) {
                    result = false;
                }
            }
        } else {
            // Complete means both coordinates differ from -1 and the address is neither null nor
            // empty.
            if ((getLattitude() == -1) || (getLongitude() == -1) || getAddress() == null ||
                    getAddress().isEmpty()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks only completeness, ignoring mode and age; true means the point or address is missing.
     */
    public boolean isNotRefineLocation() {
        return (getLattitude() == -1) || (getLongitude() == -1) || getAddress() == null ||
                getAddress().isEmpty();
    }

    private String name;

    /**
     * Caches the name after the first read; if nothing is stored, the result stays null and the
     * preferences are read again on the next call.
     */
    public String getName() {
        if (name == null) {
            SharedPreferences settings = context.getSharedPreferences("consultant", Context.MODE_PRIVATE);
            name = settings.getString("name", null);
        }
        return name;
    }

    /**
     * Writes to the consultant preferences and updates the cache together, so getName never
     * returns a stale value.
     */
    public void setName(String name) {
        SharedPreferences settings = context.getSharedPreferences("consultant", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("name", name);
        editor.apply();
        this.name = name;
    }

    private PurchaseData purchaseData;

    /**
     * Reads the purchase JSON once and keeps the parsed object; when nothing is stored, it returns
     * null and tries again on the next call.
     */
    public PurchaseData getPurchaseData() {
        if (purchaseData == null) {
            SharedPreferences settings = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);
            Gson gSon = new Gson();
            String jsonPurchase = settings.getString("purchaseData", null);
            if (jsonPurchase != null) {
                purchaseData = gSon.fromJson(jsonPurchase, PurchaseData.class);
            }
        }
        return purchaseData;
    }

    /**
     * Passing null clears the held data, and putString with null removes the stored key, so
     * getPurchaseData then returns null.
     */
    public void setPurchase(PurchaseData purchase) {
        purchaseData = purchase;
        SharedPreferences settings = context.getSharedPreferences("purchase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String jsonPurchase = null;
        if (purchaseData != null) {
            Gson gSon = new Gson();
            jsonPurchase = gSon.toJson(purchaseData);
        }
        editor.putString("purchaseData", jsonPurchase);
        editor.apply();
    }

    /**
     * Shares the consultant preferences with the name, under the separate key message.
     */
    public void setFailMessage(String message) {
        SharedPreferences settings = context.getSharedPreferences("consultant", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("message", message);
        editor.apply();
    }

    /**
     * When no context has been set, returns a fixed diagnostic text instead of a stored message.
     */
    public String getFailMessage() {
        String message = null;
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("consultant", Context.MODE_PRIVATE);
            message = settings.getString("message", null);
        } else {
            message = "context is null getFailMessage";
        }
        return message;
    }

    /**
     * Defaults to true for a scope that has never been seen, so the dialog is offered once per
     * scopeId until scopeShowedDialog runs for it.
     */
    public boolean needShowFavoriteDialog(String scopeId) {
        SharedPreferences settings = context.getSharedPreferences("scope_need_add_favorite", Context.MODE_PRIVATE);
        return settings.getBoolean(scopeId, true);
    }

    /**
     * Stores false for this scopeId, after which needShowFavoriteDialog returns false for it.
     */
    public void scopeShowedDialog(String scopeId) {
        SharedPreferences settings = context.getSharedPreferences("scope_need_add_favorite", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(scopeId, false);
        editor.apply();
    }
}
