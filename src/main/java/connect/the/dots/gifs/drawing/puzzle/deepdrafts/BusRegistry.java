/*
 * Persists the shared DraftStore state: love amount, solved level ids per pack, and string save
 * entries. Above Android N it uses the package-named SharedPreferences; at N and below it writes a
 * file in the app's external files directory that begins with a 24-byte DESede key and an 8-byte
 * IV, followed by a magic tag and length-prefixed encrypted fields. On that file path init must
 * run before load or save, since it sets the directories and loads or creates the key. load fills
 * DraftStore by replacing its maps, and save reads them back out.
 */
package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BusRegistry {
	/**
	 * Single shared instance; its fields carry the key, cipher and directories between init, load
	 * and save.
	 */
	private static final BusRegistry instance = new BusRegistry();
	private File saveFile;
	/**
	 * Created on the first crypt call and reinitialized on every later one, so one instance serves
	 * both encryption and decryption.
	 */
	private Cipher cipher;
	private Key key;
	private File externalDir;
	private File saveDir;

	private BusRegistry() {}

	public static BusRegistry getInstance() {
		return instance;
	}

	void load(Context ctx) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
			SharedPreferences preferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
			DraftStore.getInstance().setLoveAmount(preferences.getInt("loveAmount", 0));

			Map<String, List<Integer>> solvedLevels = new Hashtable<>();
			// Each "solved_" key holds a string set of level ids and the prefix is stripped to get
			// the pack key, e.g. "solved_p1" with {"3","5"} becomes p1 -> [3, 5] in set iteration
			// order. A non-numeric entry throws NumberFormatException out of load, since this
			// branch has no catch.
			for (String key : preferences.getAll().keySet()) {
				if (key.startsWith("solved_")) {
					String individualKey = key.replace("solved_", "");
					solvedLevels.put(individualKey, new ArrayList<Integer>());
					Set<String> rawStrings = preferences.getStringSet(key, new HashSet<String>());
					for (String s : rawStrings) if (solvedLevels.get(individualKey) != null)
						solvedLevels.get(individualKey).add(Integer.valueOf(s));
				}
			}
			DraftStore.getInstance().setSolvedLevels(solvedLevels);

			Map<String, String> savedData = new Hashtable<>();
			for (String key : preferences.getAll().keySet()) {
				if (key.startsWith("saved_")) {
					String strKey = key.replace("saved_", "");
					String value = preferences.getString(key, "");
					savedData.put(strKey, value);
				}
			}
			DraftStore.getInstance().setSavedData(savedData);
		} else try {
			FileInputStream inputStream = new FileInputStream(saveFile);
			// A file of 32 bytes or fewer holds at most the key and IV header, so there is nothing
			// to load and the store keeps its current values.
			if (inputStream.available() <= 32) {
				inputStream.close();
				return;
			}
			inputStream.skip(32);

			String magic = "";
			for (int i = 0; i < 6; i++) magic += (char) inputStream.read();
			if (!magic.equals("DDSAVE")) {
				inputStream.close();
				return;
			}

			// Every field below is a 4-byte big-endian length followed by that many ciphertext
			// bytes; DESede with PKCS5 padding makes each length a positive multiple of 8, so a -1
			// length can only be a list terminator.
			Integer loveLength = readInt(inputStream);
			byte[] rawLoveAmount = readEncrypted(inputStream, loveLength);
			DraftStore.getInstance().setLoveAmount(bytesToInt(rawLoveAmount));

			Map<String, List<Integer>> solvedLevels = new Hashtable<>();
			// Pack records repeat until a -1; each holds the pack name and then its level ids,
			// closed by its own -1.
			while (true) {
				Integer levelKeyLength = readInt(inputStream);
				if (levelKeyLength <= -1) break;
				byte[] rawLevelKey = readEncrypted(inputStream, levelKeyLength);
				String levelKey = new String(rawLevelKey);
				solvedLevels.put(levelKey, new ArrayList<Integer>());
				while (true) {
					Integer levelIdLength = readInt(inputStream);
					if (levelIdLength <= -1) break;
					byte[] rawLevelId = readEncrypted(inputStream, levelIdLength);
					solvedLevels.get(levelKey).add(bytesToInt(rawLevelId));
				}
			}

			DraftStore.getInstance().setSolvedLevels(solvedLevels);

			Map<String, String> savedData = new Hashtable<>();
			// Saved-data pairs repeat until a -1 key length; a value has no terminator of its own.
			while (true) {
				Integer keyLength = readInt(inputStream);
				if (keyLength <= -1) break;

				byte[] rawKey = readEncrypted(inputStream, keyLength);
				String key = new String(rawKey);

				Integer valueLength = readInt(inputStream);
				byte[] rawValue = readEncrypted(inputStream, valueLength);
				String value = new String(rawValue);

				savedData.put(key, value);
			}

			DraftStore.getInstance().setSavedData(savedData);
			inputStream.close();
		} catch (Exception e) {}
	}

	void init(Context ctx) {
		// Only the file path needs setup; above N this method does nothing.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
			externalDir = ctx.getExternalFilesDir(null);
			saveDir = externalDir;
			// The directory counts as usable if mkdirs succeeded or it already existed.
			boolean create = !saveDir.exists();
			if (create) create = saveDir.mkdirs();
			if (create || saveDir.exists()) {
				saveFile = new File(externalDir, "deepdrafts_premium.save");
				try {
					// Loading the key goes through getSaveFile, which creates the file with a
					// fresh key the first time; if this fails the key stays null and save tries
					// again.
					key = key == null ? loadKey() : key;
				} catch (Exception e) {}
			}
		}
	}

	void save(Context ctx) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
			SharedPreferences preferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt("loveAmount", DraftStore.getInstance().getLoveAmount());

			Map<String, List<Integer>> solvedLevels = DraftStore.getInstance().getSolvedLevels();
			// Keys are written with a "solved_" prefix unless they already have one, matching what
			// load strips; ids go into a HashSet, so duplicates collapse and order is not kept,
			// e.g. p1 -> [5, 3, 5] is stored as "solved_p1" = {"3","5"}.
			for (String key : solvedLevels.keySet()) {
				Set<String> levelIds = new HashSet<>();

				if (key.startsWith("solved_")) {
					if (solvedLevels.get(key) != null) {
						for (Integer levelId : solvedLevels.get(key)) {
							if (levelId != null) levelIds.add(levelId + "");
						}
					}
				} else {
					if (solvedLevels.get(key) != null) {
						for (Integer levelId : solvedLevels.get(key)) {
							if (levelId != null) levelIds.add(levelId + "");
						}
					}
				}

				if (key.startsWith("solved_")) {
					edit.putStringSet(key, levelIds);
				} else {
					edit.putStringSet("solved_" + key, levelIds);
				}
			}

			Map<String, String> savedData = DraftStore.getInstance().getSavedData();
			// Saved entries get the same treatment with the "saved_" prefix.
			for (Map.Entry<String, String> entry : savedData.entrySet()) {
				String key = entry.getKey();
				if (key.startsWith("saved_")) {
					edit.putString(key, entry.getValue());
				} else {
					edit.putString("saved_" + key, entry.getValue());
				}
			}

			// apply commits asynchronously; keys already in the preferences but no longer in the
			// store are left as they were.
			edit.apply();
		} else {
			saveFile = new File(externalDir, "deepdrafts_premium.save");

			try {
				key = key == null ? loadKey() : key;

				FileInputStream inputStream = new FileInputStream(saveFile);
				// Keeps the file's header bytes, the 24-byte key plus the 8-byte IV, so rewriting
				// the file from the start does not lose them.
				byte[] iv = new byte[32];
				inputStream.read(iv);
				inputStream.close();
				// The file is left read-only after each write.
				saveFile.setWritable(true);
				// Opening without append truncates the file, so everything after the header is
				// rewritten from the store.
				FileOutputStream outputStream = new FileOutputStream(saveFile);
				outputStream.write(iv);
				outputStream.write("DDSAVE".getBytes());

				// Field order here must match load: love amount, pack records each closed by -1, a
				// -1 ending the packs, then key/value pairs and a final -1.
				writeEncrypted(outputStream, intToBytes(DraftStore.getInstance().getLoveAmount()));

				Map<String, List<Integer>> solvedLevels = DraftStore.getInstance().getSolvedLevels();
				for (String key : solvedLevels.keySet()) {
					writeEncrypted(outputStream, key.getBytes());
					// A null id list or null id throws here; the catch then stops the write
					// midway, so the file holds only what was written before.
					for (Integer levelId : solvedLevels.get(key)) {
						writeEncrypted(outputStream, intToBytes(levelId));
					}
					writeInt(outputStream, -1);
				}
				writeInt(outputStream, -1);

				Map<String, String> savedData = DraftStore.getInstance().getSavedData();
				for (Map.Entry<String, String> entry : savedData.entrySet()) {
					writeEncrypted(outputStream, entry.getKey().getBytes());
					writeEncrypted(outputStream, entry.getValue().getBytes());
				}
				writeInt(outputStream, -1);

				outputStream.close();
				saveFile.setReadOnly();
			} catch (Exception e) {}
		}
	}

	private Key loadKey() throws IOException, NoSuchAlgorithmException {
		// getSaveFile creates the file with a new key if it is missing, so the first 24 bytes read
		// here are the stored key.
		File saveFile = getSaveFile();
		FileInputStream inputStream = new FileInputStream(saveFile);
		byte[] rawKey = new byte[24];
		inputStream.read(rawKey);
		inputStream.close();
		return new SecretKeySpec(rawKey, "DESede");
	}

	private byte[] readEncrypted(FileInputStream inputStream, Integer num) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] raw = new byte[num];
		inputStream.read(raw);
		return crypt(raw, Cipher.DECRYPT_MODE, key);
	}

	private File getSaveFile() throws IOException, NoSuchAlgorithmException {
		File saveDir = this.saveDir;

		// Makes the directory if needed; returns null when it neither exists nor can be made.
		boolean shouldSave = !saveDir.exists();
		if (shouldSave) shouldSave = saveDir.mkdirs();
		if (shouldSave || saveDir.exists()) {
			File saveFile = new File(saveDir, "deepdrafts_premium.save");
			// A new file gets a random 192-bit DESede key, stored as its 24 encoded bytes and
			// nothing else; the IV is added later by appendIv.
			if (!saveFile.exists()) {
				FileOutputStream fos = new FileOutputStream(saveFile);
				KeyGenerator keyGenerator = KeyGenerator.getInstance("DESede");
				keyGenerator.init(192, new SecureRandom());

				SecretKey secretKey = keyGenerator.generateKey();
				byte[] raw = secretKey.getEncoded();
				fos.write(raw);
				fos.close();
				saveFile.setReadOnly();
			}
			return saveFile;
		}
		return null;
	}

	private void appendIv(byte[] iv) throws IOException {
		if (saveDir.exists()) {
			File saveFile = new File(saveDir, "deepdrafts_premium.save");
			saveFile.setWritable(true);
			FileOutputStream outputStream = new FileOutputStream(saveFile, true);
			outputStream.write(iv);
			outputStream.close();
			saveFile.setReadOnly();
		}
	}

	// The save file starts with the 24-byte key, followed by the 8-byte IV.
	private byte[] readIv() throws IOException {
		File saveFile = new File(saveDir, "deepdrafts_premium.save");
		saveFile.setWritable(true);
		FileInputStream inputStream = new FileInputStream(saveFile);
		byte[] iv = null;
		// With only the key present there is no IV yet and null is returned, which tells crypt to
		// create one.
		if (inputStream.available() > 24) {
			iv = new byte[8];
			inputStream.skip(24);
			inputStream.read(iv);
		}
		inputStream.close();
		saveFile.setReadOnly();
		return iv;
	}

	private int readInt(FileInputStream inputStream) throws IOException {
		// Reads four bytes big-endian; read returns -1 at end of stream, so any negative byte
		// means the file ended early. Bytes FF FF FF FF give -1, the list terminator.
		int a = inputStream.read();
		int b = inputStream.read();
		int c = inputStream.read();
		int d = inputStream.read();
		if ((a | b | c | d) < 0) throw new IOException("end of file");
		return ((a << 24) + (b << 16) + (c << 8) + (d << 0));
	}

	private byte[] crypt(byte[] raw, int opMode, Key key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Every call re-reads the IV from the file, so all fields in one file share a single IV
		// with the stored key.
		if (cipher == null) {
			cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			byte[] iv = readIv();
			// No IV stored yet: in encrypt mode the cipher picks one during init, and it is
			// appended after the key for later calls to read.
			if (iv == null) {
				cipher.init(opMode, key);
				appendIv(cipher.getIV());
			} else {
				AlgorithmParameters ap = AlgorithmParameters.getInstance("DESede");
				ap.init(new IvParameterSpec(iv));
				cipher.init(opMode, key, ap);
			}
		} else {
			AlgorithmParameters ap = AlgorithmParameters.getInstance("DESede");
			ap.init(new IvParameterSpec(readIv()));
			cipher.init(opMode, key, ap);
		}

		return cipher.doFinal(raw);
	}

	private Integer bytesToInt(byte[] b) {
		// Inverse of intToBytes: {0, 0, 1, 2} gives 258. Needs at least four bytes.
		return ((b[0] & 0xFF) << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + ((b[3] & 0xFF) << 0);
	}

	private void writeInt(FileOutputStream outputStream, int n) throws IOException {
		// Writes the high byte first, matching readInt; -1 becomes four 0xFF bytes.
		outputStream.write((n >>> 24) & 0xFF);
		outputStream.write((n >>> 16) & 0xFF);
		outputStream.write((n >>> 8) & 0xFF);
		outputStream.write((n >>> 0) & 0xFF);
	}

	private void writeEncrypted(FileOutputStream outputStream, byte[] raw) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] encrypted = crypt(raw, Cipher.ENCRYPT_MODE, this.key);
		// Each encrypted field is stored as its ciphertext length followed by the ciphertext, the
		// layout that readInt and readEncrypted expect.
		writeInt(outputStream, encrypted.length);
		outputStream.write(encrypted);
	}

	private byte[] intToBytes(Integer i) {
		// 258 becomes {0, 0, 1, 2}; unboxing throws on a null Integer.
		return new byte[]{
			(byte) ((i >>> 24) & 0xFF),
			(byte) ((i >>> 16) & 0xFF),
			(byte) ((i >>> 8) & 0xFF),
			(byte) ((i >>> 0) & 0xFF)
		};
	}
}
