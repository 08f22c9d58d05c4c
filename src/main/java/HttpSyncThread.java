/*
 * Runs a worker thread that sends queued commands to an HTTP server and reads back tagged binary
 * replies, storing the results on the callback view. addRequest and cancelAll share the queue with
 * run under one lock, and run waits on that lock while the queue is empty. Each pass takes the
 * head request, calls callback.onRequest, and then either POSTs the command or, for CMD_ASYNC_TXN,
 * calls callback.runLocalCommand. The outcome goes to callback.lastCommand and lastStatus: 0 means
 * success, 1 means failure and 2 means too little memory in certain game states.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Image;

public final class HttpSyncThread extends Thread {

	/**
	 * Command codes written as the first byte of each POST body; CMD_ASYNC_TXN never reaches the
	 * network.
	 */
	private static final byte CMD_COLLECT = 0;
	private static final byte CMD_REC_ITEM = 1;
	private static final byte CMD_BUY = 2;
	private static final byte CMD_ASYNC_TXN = 4;

	/**
	 * Guards the queue and is the monitor that run waits on and that producers notify.
	 */
	private final Object lock;

	private String url;
	public String token;
	public String userId;

	/**
	 * Pending requests as {Byte command, argument} pairs; null after cancelAll, which makes run
	 * return.
	 */
	public Vector queue;
	/**
	 * Set only by CMD_REC_ITEM and CMD_BUY requests, so other commands pass the previous arguments
	 * to onRequest. Index 0 is written to the body; indices 2 and 5 receive results.
	 */
	public Object[] requestArgs;
	/**
	 * Checked between reply values so parsing can stop early; reset to false after every request.
	 */
	public boolean aborted;
	/**
	 * Holds -1 while idle; it is set inside the lock and read outside it for the rest of the
	 * request.
	 */
	public static byte currentCommand = -1;

	private BaseView callback;

	public int timeout;
	public int responseSize;

	/**
	 * Counts bytes consumed by readValue; reset at the start of each pass.
	 */
	public int bytesReceived;

	public boolean running;

	public final void setUrl(String url) {
		this.url = url;

		if (this.url != null) {
			if (this.url.indexOf("http://") == -1) {
				this.url = "http://" + this.url;
			}

			String s = this.url.substring(7, this.url.length());
			if (s.indexOf("/") == -1) {
				this.url += "/";
			} else if (s.indexOf("/") != s.length() - 1 && s.charAt(s.length() - 1) == '/') {
				this.url = this.url.substring(0, this.url.length() - 1);
			}
		}
	}

	public HttpSyncThread(BaseView callback) {
		this.lock = new Object();
		this.aborted = false;

		this.queue = new Vector();

		this.requestArgs = null;

		this.callback = callback;

		this.running = true;
	}
	
	public final void addRequest(byte command, Object obj) {
		synchronized (this.lock) {
      Object[] request = new Object[] { new Byte(command), obj };
			// CMD_COLLECT jumps to the head of the queue; other commands are served first in,
			// first out.
			if (command == 0) { // top
				this.queue.insertElementAt(request, 0);
			} else {
				this.queue.addElement(request);
			}

			this.lock.notify();
		}
	}

	public final void cancelAll() {
		synchronized (this.lock) {
      // Nulling the queue instead of clearing it ends run's wait loop, and the null check then
      // returns. A request already in progress still finishes.
      this.queue = null;
			this.lock.notify();
		}
	}

	public final void run() {
		while (this.running) {
			this.bytesReceived = 0;
			HttpConnection httpconnection = null;
			DataInputStream datainputstream = null;
			DataOutputStream dataoutputstream = null;
			try {
				synchronized (lock) {
					// The wait is looped so a spurious wakeup rechecks both the size and the null
					// case.
					while (this.queue != null && this.queue.size() == 0) {
						this.lock.wait();
					}
				}

				synchronized (this.lock) {
					if (this.queue == null) {
						return;
					}

					Object[] request = (Object[]) this.queue.elementAt(0);
					this.queue.removeElementAt(0);

					byte cmd = ((Byte) request[0]).byteValue();
					if (cmd == CMD_REC_ITEM || cmd == CMD_BUY) {
						this.requestArgs = (Object[]) request[1];

						// A missing argument array fails the request through the catch, giving
						// status 1.
						if (this.requestArgs == null) {
							throw new Exception();
						}
					}

					callback.onRequest(cmd, this.requestArgs);

					this.timeout = 40000;
					currentCommand = cmd;
				}

				if (currentCommand != CMD_ASYNC_TXN) {
					httpconnection = (HttpConnection)Connector.open(this.url, Connector.READ_WRITE);

					// Fails the request if timeout is negative once the connection is open.
					if (this.timeout < 0) {
						throw new Exception();
					}

					httpconnection.setRequestMethod("POST");
					httpconnection.setRequestProperty("Content-Type",
							"application/octet-stream");
					OutputConnection out = httpconnection;
					dataoutputstream = out.openDataOutputStream();
					// Body layout: command byte, token, then per-command UTF strings (the id from
					// requestArgs[0], client id and user id as needed).
					dataoutputstream.writeByte(currentCommand);
					dataoutputstream.writeUTF(this.token);
					if (currentCommand == CMD_COLLECT) {
						dataoutputstream.writeUTF(Config.clientId);
						dataoutputstream.writeUTF(this.userId);
					} else if (currentCommand == CMD_REC_ITEM) {
						dataoutputstream.writeUTF((String) this.requestArgs[0]);
						dataoutputstream.writeUTF(Config.clientId);
						dataoutputstream.writeUTF(this.userId);
					} else if (currentCommand == CMD_BUY) {
						dataoutputstream.writeUTF((String) this.requestArgs[0]);
						dataoutputstream.writeUTF(this.userId);
					}

					int responseCode;
					if ((responseCode = httpconnection.getResponseCode()) != HttpConnection.HTTP_OK) {
						throw new Exception();
					}

					datainputstream = httpconnection.openDataInputStream();
					// The first four reply bytes announce the size, which drives the memory check
					// and bounds every length in checkCount.
					this.responseSize = readInt(datainputstream);

					long m;
					// Example: responseSize 200000 with 150000 bytes free calls releaseMemory
					// once; if free memory is still at most 200000, the request ends.
					if ((m = Runtime.getRuntime().freeMemory()) <= this.responseSize) {
						this.callback.releaseMemory();
						m = Runtime.getRuntime().freeMemory();
					}

					// not enough memory for the response
					if (m <= this.responseSize) {
						if (currentCommand == CMD_BUY) {
							this.requestArgs[5] = this.callback.fallbackTxn;
						}

						// Status 2 is recorded only when the game state matches the command (7 for
						// collect, 8 for item, 3 for buy). The "aborted" message keeps the catch
						// from replacing it with 1.
						if ((currentCommand == CMD_COLLECT && 
								((Game)this.callback).gameState == 7) 
								|| (currentCommand == CMD_REC_ITEM && 
								((Game)this.callback).gameState == 8) 
								|| (currentCommand == CMD_BUY && 
								((Game)this.callback).gameState == 3)) {
							this.callback.lastCommand = currentCommand;
							this.callback.lastStatus = 2;
						}

						throw new Exception("aborted");
					}

					if (currentCommand == CMD_COLLECT) {
						// Four values arrive in a fixed order (map data, users, wanted items,
						// news) and are passed on only once all four are read.
						Object[] mapData = (Object[])readValue(datainputstream);
						if (this.aborted) {
							throw new Exception("aborted");
						}

						Object[] mapUsers = 
								(Object[])readValue(datainputstream);
						if (this.aborted) {
							throw new Exception("aborted");
						}

						String wantedItems = (String)readValue(datainputstream);
						if (this.aborted) {
							throw new Exception("aborted");
						}

						Object[] mapNews = 
								(Object[])readValue(datainputstream);
						if (this.aborted) {
							throw new Exception("aborted");
						}

						this.callback.applyCollectResult(mapUsers, mapData, wantedItems, mapNews);
					} else if (currentCommand == CMD_REC_ITEM) {
						Object checkTxn = readValue(datainputstream);
						if (this.aborted) {
							throw new Exception("aborted");
						}

						// An empty string means no transaction, so indices 2 and 5 are cleared.
						// Otherwise the array is keyed by element 0 in users.
						if ("".equals(checkTxn)) {
							this.requestArgs[2] = null;
							this.requestArgs[5] = null;
						} else {
							Object[] txnInfo = (Object[])checkTxn;

							if (this.callback.users.containsKey(txnInfo[0])) {
								Object[] oldUserInfo = (Object[])this.callback.users.get(txnInfo[0]);

								// For a known user, null or empty fields 3 and 4 inherit the old
								// values, and "" or "not" markers become null. New users are
								// stored as received.
								if (txnInfo[3] == null || txnInfo[3].equals("")) {
									txnInfo[3] = oldUserInfo[3];
								}

								if (txnInfo[4] == null || txnInfo[4].equals("")) {
									txnInfo[4] = oldUserInfo[4];
								}

								if ("".equals(txnInfo[2])) {
									txnInfo[2] = null;
								}

								if ("".equals(txnInfo[5]) || "not".equals(txnInfo[5])) {
									txnInfo[5] = null;
								}
							}

							this.callback.users.put(txnInfo[0], txnInfo);
						}
					} else {
						// "not" clears requestArgs[5]; any other value is stored there.
						Object txn = readValue(datainputstream);
						if ("not".equals(txn)) {
							this.requestArgs[5] = null;
						} else {
							this.requestArgs[5] = txn;
						}
					}

					this.callback.lastCommand = currentCommand;
					this.callback.lastStatus = 0;
				} else {
					this.callback.runLocalCommand();
				}
			} catch (Exception exception) {
				exception.printStackTrace();

				String message = exception.getMessage();
				// Any failure except "aborted" reports status 1.
				if (!"aborted".equals(message)) {
					this.callback.lastCommand = currentCommand;
					this.callback.lastStatus = 1;
				}
			} finally {
				// Per-request reset; streams close before the connection, and close errors are
				// ignored.
				currentCommand = -1;
				this.aborted = false;

				try {
					if (dataoutputstream != null) {
						dataoutputstream.close();
					}

					if (datainputstream != null) {
						datainputstream.close();
					}

					if (httpconnection != null) {
						httpconnection.close();
					}
				} catch (IOException ioexception) {
				}
			}
		}
	}

	// Reads a tagged value: 0 string, 1 image, 2 raw bytes, 3 array of values.
	private Object readValue(DataInputStream in) throws IOException {
		// Unknown tags give null. Any Error, such as OutOfMemoryError while allocating, also
		// returns null instead of propagating.
		Object obj = null;
		int count;
		byte typeByte;

		byte[] buf1 = new byte[1];

		try {
			in.read(buf1, 0, 1);
			typeByte = buf1[0];
			if (typeByte == 0) {
				// The two-byte count is separate from the length that readUTF reads itself.
				count = in.readUnsignedShort();
				obj = in.readUTF();
			} else {
				count = readInt(in);
				// Five bytes: the tag plus the four-byte count.
				this.bytesReceived += 5;

				if (typeByte == 0 || typeByte == 1 || typeByte == 2) {
					// Checked before allocating, so a buffer never exceeds responseSize.
					checkCount(count);
					byte[] buffer = new byte[count];

					for (int i = 0; i < buffer.length; i++) {
						in.read(buf1, 0, 1);
						buffer[i] = buf1[0];
						this.bytesReceived++;
					}

					if (typeByte == 0) {
						obj = new String(buffer, 0, count, "UTF-8");
					} else if (typeByte == 1) {
						// Payloads of two bytes or fewer, and images that fail to decode, give
						// null.
						if (buffer.length > 2) {
							try {
								obj = Image.createImage(buffer, 0, count);
							} catch (Throwable e) {
								obj = null;
							}
						}
					} else if (typeByte == 2) {
						obj = buffer;
					}
				} else if (typeByte == 3) {
					// Arrays read a second four-byte count, which is also bounded, and then
					// recurse once per element.
					count = readInt(in);
					this.bytesReceived += 4;
					checkCount(count);
					obj = new Object[count];

					for (int i = 0; i < count; i++) {
						((Object[])obj)[i] = readValue(in);
					}
				}
			}
		} catch (Error ex) {
			return null;
		}

		return obj;
	}

	// A length inside the response cannot exceed the announced response size.
	private void checkCount(int count) throws IOException {
		// Example: responseSize 1000 with count 1200 throws, and run's catch turns that into
		// status 1.
		if (count < 0 || count > this.responseSize) {
			throw new IOException("invalid length");
		}
	}

	// Reads a big-endian 32-bit integer one byte at a time.
	private static int readInt(DataInputStream in) throws IOException {
		// readFully throws at end of stream. Masking with 255 stops sign extension, so bytes 00 00
		// 01 02 give 258.
		byte[] tmp = new byte[1];
		byte[] bts = new byte[4];

		for (int i = 0; i < 4; i++) {
			in.readFully(tmp, 0, 1);
			bts[i] = tmp[0];
		}

		int n = ((bts[0] & 255) << 24) + ((bts[1] & 255) << 16)
				+ ((bts[2] & 255) << 8) + (bts[3] & 255);

		return n;
	}
}
