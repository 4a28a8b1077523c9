/*
 * Presents a Bluetooth socket's blocking input and output streams as an interruptible NIO byte
 * channel. open connects at once when given a socket; otherwise connect must succeed before read
 * or write, which throw NotYetConnectedException until then. Each blocking stream call sits
 * between begin and end, so an interrupt or a close from another thread closes the channel.
 * Closing goes through implCloseChannel, which releases the streams and socket and clears the
 * fields, so isConnected turns false.
 */
package bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.AlreadyConnectedException;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.spi.AbstractInterruptibleChannel;

public final class BluetoothChannel extends AbstractInterruptibleChannel implements ByteChannel,
		GatheringByteChannel, ScatteringByteChannel {
	private BluetoothSocket mSocket;
	private InputStream mIn;
	private OutputStream mOut;

	private BluetoothChannel(BluetoothSocket socket) throws IOException {
		if (socket != null) {
			connect(socket);
		}
	}

	public boolean isConnected() {
		return mSocket != null;
	}

	public void connect(BluetoothSocket socket) throws IOException {
		if (socket == null)
			throw new IllegalArgumentException("Socket is null");
		if (!isOpen())
			throw new ClosedChannelException();
		if (isConnected())
			throw new AlreadyConnectedException();

		// completed tells end whether the call finished; end(false) after an asynchronous close or
		// interrupt throws the matching channel exception instead of returning.
		boolean completed = false;
		try {
			begin();
			socket.connect();
			// Fields are assigned only after socket.connect returns, so a failed connect leaves
			// the channel unconnected and connect can be tried again.
			mSocket = socket;
			mIn = socket.getInputStream();
			mOut = socket.getOutputStream();
			completed = true;
		} finally {
			end(completed);
		}
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		if (!isOpen())
			throw new ClosedChannelException();
		if (!isConnected())
			throw new NotYetConnectedException();
		int len = dst.remaining();
		if (len < 1)
			return 0;

		// The stream may fill only part of the temporary array; only the bytes actually read are
		// copied into dst, and -1 at end of stream is returned without touching dst.
		byte[] b = new byte[len];
		boolean completed = false;
		try {
			begin();
			len = mIn.read(b);
			completed = true;
		} finally {
			end(completed);
		}

		if (len > 0)
			dst.put(b, 0, len);
		return len;
	}

	@Override
	public long read(ByteBuffer[] dsts) throws IOException {
		return read(dsts, 0, dsts.length);
	}

	@Override
	public long read(ByteBuffer[] dsts, int offset, int length) throws IOException {
		long rc = 0;
		// Stops at the first buffer left partly empty, because a short read means no more data was
		// ready. Example: two 4-byte buffers, first read returns 4, second returns -1, so the
		// result is 4, not -1.
		for (int i = offset; i < offset + length; ++i) {
			int n = read(dsts[i]);
			if (n < 0)
				return rc > 0 ? rc : -1;
			rc += n;
			if (dsts[i].hasRemaining())
				break;
		}
		return rc;
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		if (!isOpen())
			throw new ClosedChannelException();
		if (!isConnected())
			throw new NotYetConnectedException();
		int len = src.remaining();
		if (len < 1)
			return 0;

		byte[] b;
		int offset;
		// Array-backed buffers are written straight from their backing array at arrayOffset plus
		// position. Their position is advanced only after the write succeeds. Other buffers are
		// copied out with get, which advances the position itself.
		if (src.hasArray()) {
			b = src.array();
			offset = src.arrayOffset() + src.position();
		} else {
			b = new byte[len];
			src.get(b);
			offset = 0;
		}

		boolean completed = false;
		try {
			begin();
			mOut.write(b, offset, len);
			mOut.flush();
			completed = true;
		} finally {
			end(completed);
		}

		if (src.hasArray())
			((Buffer) src).position(src.position() + len);
		return len;
	}

	@Override
	public long write(ByteBuffer[] srcs) throws IOException {
		return write(srcs, 0, srcs.length);
	}

	@Override
	public long write(ByteBuffer[] srcs, int offset, int length) throws IOException {
		long rc = 0;
		// Each single write sends all remaining bytes of its buffer, so the total is the sum of
		// every buffer's remaining count.
		for (int i = offset; i < offset + length; ++i)
			rc += write(srcs[i]);
		return rc;
	}

	public static BluetoothChannel open(BluetoothSocket socket) throws IOException {
		return new BluetoothChannel(socket);
	}

	@Override
	protected void implCloseChannel() {
		// Each resource is closed on its own and close errors are ignored. Clearing the field in
		// finally keeps later closes from touching it again.
		if (mIn != null) {
			try {
				mIn.close();
			} catch (IOException ignore) {
			} finally {
				mIn = null;
			}
		}
		if (mOut != null) {
			try {
				mOut.close();
			} catch (IOException ignore) {
			} finally {
				mOut = null;
			}
		}
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException ignore) {
			} finally {
				mSocket = null;
			}
		}
	}
}
