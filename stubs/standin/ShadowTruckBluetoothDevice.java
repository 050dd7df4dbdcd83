// Test stand-in, not product code: Robolectric BluetoothDevice shadow joining RFCOMM sockets to the simulated in-truck unit.
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;

/**
 * Test stand-in, not product code: a Robolectric shadow of BluetoothDevice that joins RFCOMM
 * sockets to the simulated in-truck unit (TruckUnit). The hidden createInsecureRfcommSocket(int)
 * and createRfcommSocket(int), which the app reaches by reflection, return a socket whose
 * ShadowBluetoothSocket pipes carry a TruckLink session when a unit at this address is in range;
 * everything else is the stock ShadowBluetoothDevice. Register it with
 * &#64;Config(shadows = {ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class}).
 */
@Implements(BluetoothDevice.class)
public class ShadowTruckBluetoothDevice extends ShadowBluetoothDevice
{
    @RealObject
    private BluetoothDevice m_realDevice;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException
    {
        return TruckUnit.openLink(m_realDevice, channel);
    }

    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) throws IOException
    {
        return TruckUnit.openLink(m_realDevice, channel);
    }
}
