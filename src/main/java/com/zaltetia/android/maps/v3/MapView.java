/*
 * Hosts the OpenGL map renderer in a FrameLayout and stacks on-screen controls over it: a license
 * message, compass, logo, scale bar, zoom buttons, a my-location button and an info-window host.
 * onCreate must run before getMap. It checks for OpenGL ES 2.0, creates the MapRenderer, passes it
 * the spatial reference and initial extent, and links an EzMap to both this view and the renderer.
 * A map-change listener on the renderer pushes rotation, tilt, scale and info-window updates into
 * the widgets. The license methods set developmentMode and licenseError, which onCreate reads when
 * it builds the license message, so they must be called before onCreate.
 */
package com.zaltetia.android.maps.v3;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltetia.android.maps.v3.geometry.Envelope;
import com.zaltetia.android.maps.v3.geometry.GeoPoint;
import com.zaltetia.android.maps.v3.geometry.SpatialReference;
import com.zaltetia.android.maps.v3.layers.MyLocationLayer;
import com.zaltetia.android.maps.v3.support.SpatialiteDatabase;
import com.zaltetia.android.maps.v3.widget.CompassView;
import com.zaltetia.android.maps.v3.widget.InfoWindowHost;
import com.zaltetia.android.maps.v3.widget.LocationMarkerView;
import com.zaltetia.android.maps.v3.widget.LogoView;
import com.zaltetia.android.maps.v3.widget.ScaleBar;
import com.zaltetia.android.maps.v3.widget.ZoomControl;
import com.zaltetia.srvlic.android.ILicense;
import com.zaltetia.srvlic.android.LicenseClient;
import com.zaltetia.srvlic.android.licensevalidate.DefaultLicenseValidator;
import com.zaltetia.srvlic.android.licensevalidate.name.IModuleNameComparer;

import java.io.FileInputStream;
import java.io.InputStream;

public class MapView extends FrameLayout {
    /**
     * Created in onCreate, and returned by getMap only once the renderer reports it is ready.
     */
    EzMap map = null;
    MapRenderer glView = null;
    InfoWindow infoWindow = null;
    // 是否允许在开发模式下运行
    boolean developmentMode = false;
    /**
     * Reason for the last license failure. onCreate puts it into the license message, or shows a
     * generic reason if it is still null.
     */
    String licenseError = null;

    CompassView compassView = null;
    ScaleBar scaleBar = null;
    InfoWindowHost infoWindowHost = null;
    ZoomControl zoomControl = null;
    LogoView logoView = null;
    LocationMarkerView myLocationButton = null;
    TextView licenseMessageView = null;
    EzMap.OnStatusChangeListener statusChangeListener = null;
    /**
     * Only the three-argument constructor sets these two fields; with the other constructors they
     * stay null and onCreate passes them on as null.
     */
    SpatialReference spatialReference = null;
    Envelope initialExtent = null;
    
    public MapView(Context context, SpatialReference spatialReference, Envelope extent) {
        super(context);
        this.spatialReference = spatialReference;
        this.initialExtent = extent;
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapView(Context context) {
        super(context);
    }
    
    /**
     * Returns null until the renderer is ready. Calling it before onCreate fails, because glView
     * is still null.
     */
    public EzMap getMap() {
        if(this.glView.isReady()) {
            return this.map;
        } else {
            return null;
        }
    }

    public final void onCreate(Bundle bundle) {
        ActivityManager activityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means ES 2.0. On
        // devices below that, onCreate throws before any view is added.
        int glVersion = activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
        if(glVersion < 0x20000)
            throw new RuntimeException("本产品要求使用OpenGL ES 2.0，但检测到该设备不支持，因此无法运行");
        
        this.glView = new MapRenderer(this.getContext(), this);
        
        // We only draw when data model changed
        this.glView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
        // Must come before setRenderer, since GLSurfaceView fixes the context version once the
        // renderer is set.
        this.glView.setEGLContextClientVersion(2);
        // The MapRenderer acts as its own GLSurfaceView.Renderer.
        this.glView.setRenderer(this.glView);
        // In RENDERMODE_WHEN_DIRTY, frames are drawn only when a render is requested or the
        // surface is recreated.
        this.glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(glView, params);
        
        this.glView.setSpatialReference(this.spatialReference);
        this.glView.setExtent(this.initialExtent);
        
        // EzMap reaches the renderer and this view through the two fields set below.
        this.map = new EzMap();
        this.map.mapController = this.glView;
        this.map.mapView = this;
        
        // Any exception while building the widgets is printed and ignored, so every widget after
        // the failing step stays null; the map-change listener checks the widgets it uses for
        // null.
        try {
            licenseMessageView = new TextView(getContext());
            licenseMessageView.setTextColor(Color.RED);
            licenseMessageView.setBackgroundColor(Color.argb(200, 0xff, 0xff, 0xff));
            // The text is fixed here from licenseError as it stands now; a later license call does
            // not update it.
            licenseMessageView.setText("许可验证失败，可能原因：\r\n" + (licenseError == null ? "未知" : licenseError));
            FrameLayout.LayoutParams licenseMessageViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            licenseMessageViewLp.gravity = Gravity.CENTER;
            licenseMessageView.setVisibility(View.INVISIBLE);
            addView(licenseMessageView, licenseMessageViewLp);
            // The message is shown unless a development license was validated before onCreate.
            if(this.developmentMode == false)
                this.licenseMessageView.setVisibility(View.VISIBLE);
            else
                this.licenseMessageView.setVisibility(View.INVISIBLE);
            
            // 指南针
            this.compassView = new CompassView(this.getContext());
            this.compassView.setTag(CompassView.class);
            this.compassView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    float rotate = map.getRotate();
                    float tilt = map.getTilt();
                    // Resets only when either angle is non-zero. Float.compare also treats -0.0 as
                    // different from 0.0, so a negative zero triggers a reset too.
                    if (Float.compare(rotate, 0.0F) != 0 || Float.compare(tilt, 0.0F) != 0) {
                        // 重置地图的旋转和倾斜角度
                        map.setRotateAngle(0F, true);
                        map.setTiltAngle(0F, true);
                    }
                }
            });
            FrameLayout.LayoutParams compassViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are in pixels.
            compassViewLp.leftMargin = 8;
            compassViewLp.topMargin = 8;
            compassViewLp.gravity = Gravity.TOP | Gravity.LEFT;
            this.addView(this.compassView, compassViewLp);
            
            // Logo
            this.logoView = new LogoView(this.getContext());
            this.logoView.setTag(LogoView.class);
            FrameLayout.LayoutParams logoViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            logoViewLp.leftMargin = 8;
            logoViewLp.bottomMargin = 8;
            logoViewLp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            this.addView(this.logoView, logoViewLp);
            // Measured without constraints so that its height is known before layout; the scale
            // bar is placed just above it.
            this.logoView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            
            // 比例尺
            this.scaleBar = new ScaleBar(this.getContext());
            this.scaleBar.setTag(ScaleBar.class);
            FrameLayout.LayoutParams scaleBarLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            scaleBarLp.leftMargin = 8;
            scaleBarLp.bottomMargin = 8 + this.logoView.getMeasuredHeight();
            scaleBarLp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            this.addView(this.scaleBar, scaleBarLp);
            
            // 缩放控制器
            this.zoomControl = new ZoomControl(this.getContext());
            this.zoomControl.setTag(ZoomControl.class);
            ImageButton zoomBtn_In = this.zoomControl.getZoomInButton();
            ImageButton zoomBtn_Out = this.zoomControl.getZoomOutButton();
            // Each button gets a listener only if the control provides it.
            if(zoomBtn_In != null) {
                zoomBtn_In.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float zoom = glView.getZoom();
                        // Steps one zoom level at a time, animated, and only while the zoom is
                        // below the renderer's maximum; zoom out mirrors this against the minimum.
                        if (zoom < glView.getMaxZoom()) {
                            zoom = zoom + 1;
                            glView.setZoom(zoom, true);
                        }
                    }
                    
                });
            }
            if(zoomBtn_Out != null) {
                zoomBtn_Out.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float zoom = glView.getZoom();
                        if (zoom > glView.getMinZoom()) {
                            zoom = zoom - 1;
                            glView.setZoom(zoom, true);
                        }
                    }
                    
                });
            }
            FrameLayout.LayoutParams zoomControlLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            zoomControlLp.rightMargin = 8;
            zoomControlLp.bottomMargin = 8;
            zoomControlLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            this.addView(this.zoomControl, zoomControlLp);
            this.zoomControl.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            
            // 位置控制
            this.myLocationButton = new LocationMarkerView(this.getContext());
            this.myLocationButton.setTag(LocationMarkerView.class);
            FrameLayout.LayoutParams locationMarkerViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            locationMarkerViewLp.rightMargin = 8;
            // Places the button above the zoom control: the control's measured height plus its own
            // 8 px bottom margin and an 8 px gap.
            locationMarkerViewLp.bottomMargin = this.zoomControl.getMeasuredHeight() + 8 * 2;
            locationMarkerViewLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            this.myLocationButton.setEnabled(false);
            this.myLocationButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(glView != null) {
                        MyLocationLayer myLocationLayer = glView.getLocationLayer();
                        if (myLocationLayer != null) {
                            // Centres the map on the layer's last location, with longitude as x
                            // and latitude as y. Nothing happens when the layer or its location is
                            // null.
                            Location location = myLocationLayer.getLocation();
                            if (location != null) {
                                GeoPoint center = new GeoPoint(location.getLongitude(), location.getLatitude());
                                glView.setCenter(center, true);
                            }
                        }
                    }
                }
            });
            this.addView(this.myLocationButton, locationMarkerViewLp);
            
            // InfoWindow
            this.infoWindow = new InfoWindow(this);
            FrameLayout.LayoutParams infoWindowHostLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The host starts hidden, holding a hidden placeholder view at position TOP.
            this.infoWindowHost = new InfoWindowHost(this.getContext(), this);
            infoWindowHostLp.leftMargin = 0;
            infoWindowHostLp.topMargin = 0;
            this.addView(this.infoWindowHost, infoWindowHostLp);
            InfoWindow.DefaultInfoView dv = new InfoWindow.DefaultInfoView(this.getContext());
            dv.setTitle("default");
            dv.setSnippet("default content view");
            dv.setVisibility(View.INVISIBLE);
            this.infoWindowHost.setInfoView(dv, EzMap.PointPickerViewPosition.TOP);
            this.infoWindowHost.setVisibility(View.INVISIBLE);
            
            // Runs on each map change: the compass and info window get the new state directly, and
            // the scale bar gets a rounded value.
            this.glView.addMapChangeListener(new EzMap.OnMapChangeListener() {
                
                @Override
                public void onMapChanged(GeoPoint center, float zoom, float rotation, float tilt) {
                    if(MapView.this.compassView != null) {
                        MapView.this.compassView.setMapRotation(rotation);
                        MapView.this.compassView.setMapTilt(tilt);
                        MapView.this.compassView.postInvalidate();
                    }
                    if(MapView.this.scaleBar != null) {
                        // Scale is truncated to whole metres. From 1000 up it is shown in
                        // kilometres by integer division, so 2500 becomes 2. Below that it snaps
                        // down to 500, 200, 100, 50, 20, 10 or 1 metres, so 350 becomes 200.
                        int scale = (int)MapView.this.glView.getMapScale();
                        String unit;
                        if (scale >= 1000)
                        {
                          unit = "公里";
                          scale /= 1000;
                        }
                        else
                        {
                          unit = "米";
                          if (scale >= 500)
                            scale = 500;
                          else if (scale >= 200)
                            scale = 200;
                          else if (scale >= 100)
                            scale = 100;
                          else if (scale >= 50)
                            scale = 50;
                          else if (scale >= 20)
                            scale = 20;
                          else if (scale >= 10)
                            scale = 10;
                          else {
                            scale = 1;
                          }
                        }
                        MapView.this.scaleBar.setScale(scale);
                        MapView.this.scaleBar.setUnit(unit);
                        MapView.this.scaleBar.refresh();
                    }
                    if(MapView.this.infoWindow != null) {
                        MapView.this.infoWindow.refresh();
                    }
                }
            });
            
            // The returned instance is not kept.
            SpatialiteDatabase.getInstance();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void onResume() {
        if(this.glView != null) {
            
        }
    }

    public final void onPause() {
        if(this.glView != null) {
            
        }
    }

    public final void onDestroy() {
        // Releases the renderer, then pauses the GLSurfaceView rendering thread.
        if(this.glView != null) {
            this.glView.release();
            this.glView.onPause();
        }
    }

    public final void onLowMemory() {
    }

    public final void onSaveInstanceState(Bundle outState) {
    }

    public final void onRestoreInstanceState(Bundle inState) {
    }
    
    /**
     * 使用许可描述文件初始化，该方法不执行任何操作。
     */
    public void initLicense(String filepath) {
    }
    
    /**
     * 初始化用于开发调试时的许可描述文件
     */
    public void initLicenseAsDevelopement(String filepath) {
        // On success developmentMode becomes true. Any I/O or validation failure clears it and
        // records the exception message, and a null or empty path records a fixed reason instead.
        if(filepath != null && filepath.length() > 0) {
            try {
                FileInputStream fs = new FileInputStream(filepath);
                this.validateLicense(fs);
                fs.close();
                this.developmentMode = true;
            } catch (Exception e) {
                this.developmentMode = false;
                this.licenseError = e.getMessage();
                e.printStackTrace();
            }
        }else {
            this.developmentMode = false;
            this.licenseError = "许可文件路径为空";
        }
    }
    
    /**
     * 初始化用于开发调试时的许可描述文件
     */
    public void initLicenseAsDevelopement(InputStream input) {
        try {
            // The caller's stream is read but not closed here. Unlike the path variant, failures
            // are recorded without a stack trace being printed.
            InputStream fs = input;
            this.validateLicense(fs);
            this.developmentMode = true;
        } catch (Exception e) {
            this.developmentMode = false;
            this.licenseError = e.getMessage();
        }
    }
    
    public void setOnStatusChangeListener(EzMap.OnStatusChangeListener l) {
        this.statusChangeListener = l;
    }
    
    /**
     * Parses the license from the stream and validates its request against this view's context. A
     * module name is accepted only if it matches the expected name, ignoring case. Any failure
     * surfaces as an exception, which the callers record in licenseError.
     */
    private void validateLicense(InputStream license) throws Exception {
        LicenseClient client = new LicenseClient();
        ILicense licenseSetting = client.getLicense(license);
        DefaultLicenseValidator validator = new DefaultLicenseValidator(this.getContext());
        validator.setNameComparer(new IModuleNameComparer() {
            
            @Override
            public boolean isLegalModuleName(String moduleName) {
                return "EzServiceClient4Android".equalsIgnoreCase(moduleName);
            }
        });
        validator.validate(licenseSetting.getLicenseRequest());
    }
}
