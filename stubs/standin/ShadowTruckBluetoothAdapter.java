// Test stand-in, not product code: Robolectric BluetoothAdapter shadow whose discovery finds the simulated in-truck units.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in, not product code: a Robolectric shadow of BluetoothAdapter whose discovery finds
 * the simulated in-truck units (TruckUnit) in range. startDiscovery() (Bluetooth on) posts to the
 * main looper one ACTION_FOUND per unit in range, then ACTION_DISCOVERY_FINISHED, then drops the
 * discovering flag, so one discovery round gives one result set; the main looper must be idled
 * while the app waits (see TruckUnit.callWhileIdling). Its resetter also removes every unit
 * between tests.
 */
@Implements(BluetoothAdapter.class)
public class ShadowTruckBluetoothAdapter extends ShadowBluetoothAdapter
{
    /** The name the simulated units report to discovery. */
    public static final String UNIT_NAME_PREFIX = "RT";

    @RealObject
    private BluetoothAdapter m_realAdapter;

    @Implementation
    protected boolean startDiscovery()
    {
        if (!isEnabled())
            return false;
        boolean ret = super.startDiscovery();
        // Discovery here finds only the simulated units and ends as soon as these posted
        // broadcasts are delivered, unlike Android, where discovery runs a radio scan lasting
        // several seconds and reports whatever nearby devices answer.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Context ctx = RuntimeEnvironment.getApplication();
                for (TruckUnit unit : TruckUnit.inRange())
                {
                    BluetoothDevice device = m_realAdapter.getRemoteDevice(unit.getAddress());
                    String name = UNIT_NAME_PREFIX + unit.getSerialNo();
                    shadowOf(device).setName(name);
                    Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                    found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                    found.putExtra(BluetoothDevice.EXTRA_NAME, name);
                    ctx.sendBroadcast(found);
                }
                ctx.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                // after the broadcasts above are delivered
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_realAdapter.cancelDiscovery();
                    }
                });
            }
        });
        return ret;
    }

    @Resetter
    public static void reset()
    {
        ShadowBluetoothAdapter.reset();
        TruckUnit.uninstallAll();
    }
}
