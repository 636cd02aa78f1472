/*
 * An Android bound service that holds at most one BLE delegate at a time and forwards scan,
 * connect, status and teardown calls to it. A client binds, gets the service through
 * ByBinder.getService, then calls initBleConfiguration to pick a delegate type from the factory
 * map and initialize it with a UUID key. Until that succeeds, most other methods log and return,
 * or return a default such as false, null or NOT_SCAN. mBleDelegate is the only shared state, and
 * each successful init or reInitDeviceConfig replaces it. onDestroy releases whatever delegate is
 * current at that moment.
 */
package com.by.smart.appkit.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.ble.BleRssiDevice;
import com.by.smart.appkit.utils.ByLog;

import java.util.HashMap;
import java.util.Map;

public class ByService extends Service {

    private static final String TAG = "ByService";
    /**
     * onBind returns this one binder every time, so every bound client reaches the same service
     * instance and therefore the same current delegate.
     */
    private final ByBinder mBinder = new ByBinder();

    // 蓝牙设备状态常量定义
    /** 蓝牙连接失败 */
    public static final int CONNECT_FAILED = -1;
    /** 未找到蓝牙设备 */
    public static final int NOT_FOUND_DEVICE = -2;
    /** 开始扫描蓝牙设备 */
    public static final int START_SCAN = -3;
    /** 未进行蓝牙扫描 */
    public static final int NOT_SCAN = -4;
    /** 设备不支持蓝牙功能 */
    public static final int NOT_SUPPORTED = -5;
    /** 正在查找服务 */
    public static final int FINDING_SERVICE = 3;
    /** 找到所需服务 */
    public static final int FOUND_SERVICE = 4;
    /** 未找到所需服务 */
    public static final int NOT_FOUND_SERVICE = 5;
    /** 未找到所需特征值 */
    public static final int NOT_FOUND_CHAR = 6;
    /** 蓝牙服务准备就绪 */
    public static final int SERVICE_READY = 7;

    // 蓝牙代理实例，使用volatile保证多线程可见性
    private volatile BaseBleServiceDelegate mBleDelegate;

    /**
     * 初始化蓝牙配置（使用uuidKey）
     * 
     * @param delegateClass 蓝牙代理类
     * @param uuidKey 设备UUID
     * @param <T> 蓝牙代理类型
     * @return 蓝牙代理实例，失败返回null
     */
    public <T extends BaseBleServiceDelegate> T initBleConfiguration(Class<T> delegateClass, String uuidKey) {
        // 参数验证
        if (delegateClass == null) {
            ByLog.e(TAG, "initBleConfiguration: delegateClass is null");
            // Both validation failures return null without touching mBleDelegate, so an earlier
            // delegate stays active.
            return null;
        }
        if (uuidKey == null || uuidKey.isEmpty()) {
            ByLog.e(TAG, "initBleConfiguration: uuidKey is null or empty");
            return null;
        }

        ByLog.d(TAG, "initBleConfiguration delegateClass: " + delegateClass.getSimpleName() + ", uuidKey: " + uuidKey);
        
        T delegate;
        
        // QingBleImp 特殊处理：先清空已有的代理实例
        if (QingBleImp.class.equals(delegateClass) && mBleDelegate != null) {
            // Only for QingBleImp is the old delegate dropped before creation. For every other
            // type, the previous delegate stays in place until the new one is stored below. Here
            // it is only dereferenced; releaseBleResource is not called on it.
            mBleDelegate = null;
        }
        
        // 创建新的代理实例
        delegate = BleDelegateFactory.create(delegateClass);
        
        // 检查是否成功创建实例
        if (delegate == null) {
            ByLog.e(TAG, "initBleConfiguration: Unsupported delegate type - " + delegateClass.getSimpleName());
            // An unsupported class returns before the assignment below. Except in the QingBleImp
            // case, the previously active delegate therefore remains in use.
            return null;
        }
        
        // 保存到服务实例，确保 mBleDelegate 和返回的 delegate 是同一个实例
        mBleDelegate = delegate;
        
        // 执行初始化，捕获可能的异常
        try {
            // The new delegate is already stored in mBleDelegate when its own initialization runs.
            // If this throws, mBleDelegate is set to null rather than restored, so a failed init
            // leaves the service with no delegate at all.
            delegate.initBleConfiguration(this, uuidKey);
            ByLog.d(TAG, "initBleConfiguration success: " + delegateClass.getSimpleName());
            return delegate;
        } catch (Exception e) {
            ByLog.e(TAG, "initBleConfiguration: failed to initialize " + delegateClass.getSimpleName() + ": " + e.getMessage());
            mBleDelegate = null;
            return null;
        }
    }
    
    /**
     * 蓝牙代理工厂类
     * 映射表：键为代理类型Class，值为对应的代理创建器
     */
    private static class BleDelegateFactory {
        /**
         * 代理创建器接口
         * 用于创建特定类型的代理实例
         */
        private interface DelegateCreator {
            /**
             * Each registered constructor reference satisfies this, so create can build any mapped
             * type without reflection.
             */
            BaseBleServiceDelegate create();
        }
        
        // 映射表：键为代理类型Class，值为对应的代理创建器
        private static final Map<Class<? extends BaseBleServiceDelegate>, DelegateCreator> FACTORY_MAP = new HashMap<>();
        
        static {
            // The map holds eleven entries. A HashMap lookup by Class matches only the exact
            // registered class: a subclass or BaseBleServiceDelegate itself is not found, and
            // create returns null for it.
            FACTORY_MAP.put(CreateBleImp.class, CreateBleImp::new);
            FACTORY_MAP.put(ResetBleImp.class, ResetBleImp::new);
            FACTORY_MAP.put(OtaBleImp.class, OtaBleImp::new);
            FACTORY_MAP.put(OtaLockBleImp.class, OtaLockBleImp::new);
            FACTORY_MAP.put(QingBleImp.class, QingBleImp::new);
            FACTORY_MAP.put(CreateLockControlImp.class, CreateLockControlImp::new);
            FACTORY_MAP.put(DownloadBleFileImp.class, DownloadBleFileImp::new);
            FACTORY_MAP.put(FourInchSpeakerBleImp.class, FourInchSpeakerBleImp::new);
            FACTORY_MAP.put(PrivateGatewayBleImp.class, PrivateGatewayBleImp::new);
            FACTORY_MAP.put(GatewayBleImp.class, GatewayBleImp::new);
            FACTORY_MAP.put(OriginalCreateBleImp.class, OriginalCreateBleImp::new);
        }
        
        /**
         * 创建蓝牙代理实例
         * 根据代理类型从映射表中查找对应的创建器并创建实例
         * 
         * @param delegateClass 代理类型的Class对象
         * @param <T> 代理类型，必须继承BaseBleServiceDelegate
         * @return 创建的代理实例，如果类型不支持则返回null
         */
        @SuppressWarnings("unchecked")
        public static <T extends BaseBleServiceDelegate> T create(Class<T> delegateClass) {
            // 参数验证：如果delegateClass为null，直接返回null
            if (delegateClass == null) {
                return null;
            }
            
            // 从映射表中查找对应的创建器
            DelegateCreator creator = FACTORY_MAP.get(delegateClass);
            if (creator != null) {
                // A new instance is built on every call; nothing is cached. Two
                // initBleConfiguration calls with the same class therefore give two different
                // delegates.
                BaseBleServiceDelegate instance = creator.create();
                // 映射表中的创建器与key的类型一致，这里的转换是安全的
                return (T) instance;
            }
            
            // 如果类型不支持，返回null
            return null;
        }
        
        /**
         * 检查代理类型是否支持
         * 
         * @param delegateClass 代理类型的Class对象
         * @return 如果类型支持返回true，否则返回false
         */
        public static boolean isSupported(Class<? extends BaseBleServiceDelegate> delegateClass) {
            // Uses the same exact-class lookup as create but builds no instance.
            return delegateClass != null && FACTORY_MAP.containsKey(delegateClass);
        }
    }

    /**
     * 获取最终使用的蓝牙代理
     * 
     * @param delegateClass 蓝牙代理类
     * @param <T> 蓝牙代理类型
     * @return 蓝牙代理实例，类型不匹配返回null
     */
    public <T extends BaseBleServiceDelegate> T getDelegate(Class<T> delegateClass) {
        // isInstance also matches supertypes, unlike the factory's exact match. For example,
        // getDelegate(BaseBleServiceDelegate.class) returns whatever delegate is current, while
        // asking for a type other than the stored one returns null.
        if (mBleDelegate != null && delegateClass.isInstance(mBleDelegate)) {
            return (T) mBleDelegate;
        }
        return null;
    }

    /**
     * 重新初始化设备配置
     * 
     * @param uuid 设备UUID
     */
    public void reInitDeviceConfig(String uuid) {
        // 参数验证
        if (uuid == null || uuid.isEmpty()) {
            ByLog.e(TAG, "reInitDeviceConfig: uuid is null or empty");
            return;
        }

        // This step ignores which delegate type was chosen earlier: it always installs a fresh
        // OtaLockBleImp. It uses that class's reInitDeviceConfig instead of initBleConfiguration,
        // and exceptions here are not caught as they are in initBleConfiguration.
        mBleDelegate = null;
        mBleDelegate = new OtaLockBleImp();
        ((OtaLockBleImp)mBleDelegate).reInitDeviceConfig(this,uuid);
    }

    /**
     * 获取当前绑定的BLE设备
     * 
     * @return BLE设备信息，未绑定返回null
     */
    public BleRssiDevice getBleDevice() {
        // Returns null both when no delegate exists and when the delegate has no device yet.
        if (null == mBleDelegate) return null;
        return mBleDelegate.getBleDevice();
    }

    /**
     * 设置蓝牙状态回调
     * 
     * @param callback 状态回调接口
     */
    public void setBleCallBack(BleDeviceStatusCallback callback) {
        if (mBleDelegate == null) {
            ByLog.e(TAG, "setBleCallBack: mBleDelegate is null");
            return;
        }
        mBleDelegate.setBleCallBack(callback);
    }

    /**
     * 获取设备连接状态
     * 
     * @return 连接状态码，定义见常量
     */
    public int getBleDeviceStatus() {
        // The same NOT_SCAN code comes back whether the service was never initialized or the
        // delegate itself reports no scan, so callers cannot tell those apart.
        if (mBleDelegate != null) {
            return mBleDelegate.getBleDeviceStatus();
        } else {
            return NOT_SCAN;
        }
    }

    /**
     * 开始扫描BLE设备
     * 使用前请确保已调用initBleConfiguration()初始化
     * 
     * @param scanUuid 扫描UUID
     * @param connUuid 连接UUID
     */
    public void startBleScan(String scanUuid, String connUuid) {
        if (mBleDelegate == null) {
            ByLog.e(TAG, "startBleScan: mBleDelegate is null, call initBleConfiguration first");
            return;
        }
        // Both UUIDs are passed through unchecked; any null or empty handling is the delegate's.
        this.mBleDelegate.startBleScan(scanUuid, connUuid);
    }

    /**
     * 设置BLE设备
     * 
     * @param bleRssiDevice BLE设备信息
     */
    public void setBleDevice(BleRssiDevice bleRssiDevice) {
        // 参数验证
        if (mBleDelegate == null) {
            ByLog.e(TAG, "setBleDevice: mBleDelegate is null");
            return;
        }
        if (bleRssiDevice == null) {
            ByLog.e(TAG, "setBleDevice: device is null");
            return;
        }
        mBleDelegate.setBleDevice(bleRssiDevice);
    }

    /**
     * 设置连接优先级
     * 用于优化BLE连接性能
     * 
     * @param priority 优先级值
     */
    public void setConnectionPriority(int priority) {
        // 参数验证
        if (mBleDelegate == null) {
            ByLog.e(TAG, "setConnectionPriority: mBleDelegate is null");
            return;
        }
        // The delegate's BleRssiDevice is held as a BleDevice here, and only its address is used
        // below.
        BleDevice device = mBleDelegate.getBleDevice();
        if (device == null) {
            ByLog.e(TAG, "setConnectionPriority: device is null");
            return;
        }
        
        try {
            // This goes through the Ble singleton from getBle, not mBleDelegate.getBle(). Any
            // exception from the request is logged and swallowed, so the caller gets no failure
            // signal.
            Ble<BleRssiDevice> bleRequest = getBle();
            String address = device.getBleAddress();
            bleRequest.requestConnectionPriority(address, priority);
        } catch (Exception e) {
            ByLog.e(TAG, "setConnectionPriority error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 检查是否支持BLE功能
     * 
     * @return 如果支持BLE返回true，否则返回false
     */
    public boolean isSupportBle() {
        if (mBleDelegate == null) {
            return false;
        }
        // This is a device capability check, yet it still needs a delegate: before init it reports
        // false, even on hardware with BLE.
        return mBleDelegate.getBle().isSupportBle(this);
    }

    /**
     * 检查BLE是否已启用（开启蓝牙）
     * 
     * @return 如果BLE已启用返回true，否则返回false
     */
    public boolean isBleEnable() {
        if (mBleDelegate == null) {
            return false;
        }
        return mBleDelegate.getBle().isBleEnable();
    }

    /**
     * 检查BLE是否正在扫描
     * 
     * @return 如果正在扫描返回true，否则返回false
     */
    public boolean isScanning() {
        if (mBleDelegate == null) {
            return false;
        }
        return mBleDelegate.getBle().isScanning();
    }

    /**
     * 检查指定设备是否已连接
     * 
     * @param macAddress 设备MAC地址
     * @return 如果设备已连接返回true，否则返回false
     */
    public boolean isConnected(String macAddress) {
        if (mBleDelegate == null) {
            ByLog.e(TAG, "isConnected: mBleDelegate is null");
            return false;
        }
        if (macAddress == null || macAddress.isEmpty()) {
            ByLog.e(TAG, "isConnected: macAddress is null or empty");
            return false;
        }
        
        // Looks up the library's own record for this MAC. An address the library has never seen
        // gives null, which counts as not connected.
        BleDevice bleDevice = (BleDevice) mBleDelegate.getBle().getBleDevice(macAddress);
        return bleDevice != null && bleDevice.isConnected();
    }

    /**
     * 停止BLE扫描
     */
    public void stopScan() {
        // mBleDelegate未初始化或已被清空时直接返回
        if (mBleDelegate == null) {
            ByLog.e(TAG, "stopScan: mBleDelegate is null");
            return;
        }
        ByLog.d(TAG, "stopScan");
        // Stops scanning through the library even if none is running; only the missing-delegate
        // case is rejected.
        mBleDelegate.getBle().stopScan();
    }

    /**
     * 连接BLE设备
     */
    public void connectBleDevice() {
        if (mBleDelegate == null) {
            ByLog.e(TAG, "connectBleDevice: mBleDelegate is null, call initBleConfiguration first");
            return;
        }
        // connectDevice takes no argument, so which device is connected depends on what the
        // delegate already holds, for example from setBleDevice or a scan.
        mBleDelegate.connectDevice();
    }

    /**
     * 触发蓝牙开启请求
     * 
     * @param activity 当前Activity
     */
    public void turnOnBlueTooth(Activity activity) {
        // 参数验证
        if (mBleDelegate == null) {
            ByLog.e(TAG, "turnOnBlueTooth: mBleDelegate is null");
            return;
        }
        if (activity == null) {
            ByLog.e(TAG, "turnOnBlueTooth: activity is null");
            return;
        }
        
        // The Activity is needed so the library can show the system request to enable Bluetooth
        // from it.
        mBleDelegate.getBle().turnOnBlueTooth(activity);
    }

    /**
     * 断开BLE设备连接
     * 
     * @param device 要断开的BLE设备
     */
    public void disconnectBleDevice(BleRssiDevice device) {
        // 参数验证
        if (mBleDelegate == null) {
            ByLog.e(TAG, "disconnectBleDevice: mBleDelegate is null");
            return;
        }
        if (device == null) {
            ByLog.e(TAG, "disconnectBleDevice: device is null");
            return;
        }
        
        this.mBleDelegate.disconnectBleDevice(device);
    }

    public void readVersion(String bleMac) {
        // Unlike the neighboring methods, this is skipped silently when there is no delegate, and
        // bleMac is not checked here.
        if (mBleDelegate != null) mBleDelegate.readVersion(bleMac);
    }

    /**
     * 释放BLE资源
     * 服务销毁时调用
     */
    public void releaseBleResource() {
        ByLog.d(TAG, "releaseBleResource");
        // The delegate reference is kept after release, so later calls on the service still reach
        // the released delegate until a new init replaces it.
        if (this.mBleDelegate != null) this.mBleDelegate.releaseBleResource();
    }

    /**
     * 获取BLE库实例
     * 
     * @return BLE库实例
     */
    public Ble<BleRssiDevice> getBle() {
        // Always the library's process-wide singleton, independent of which delegate is active.
        return Ble.getInstance();
    }

    public class ByBinder extends Binder {
        /**
         * Returns the enclosing service object so a client holding this binder can call its
         * methods directly.
         */
        public ByService getService(){
            ByLog.e(TAG,"getService");
            return ByService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ByLog.e(TAG,"onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY means the system does not restart the service on its own after killing
        // it. The delegate chosen by initBleConfiguration is then gone, and clients must bind and
        // initialize again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG,"onDestroy");
        // Releases only the delegate current at destruction time; delegates replaced earlier are
        // not released here.
        this.releaseBleResource();
    }

}
