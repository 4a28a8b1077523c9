package devices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for a fiscal printer on the network (fiscal/FiscalPrinterPosnet and
 * FiscalPrinterNovitus), a device that can't be had here. It listens on this machine, speaks the
 * protocol of the first byte it gets (STX: Posnet, otherwise Novitus), checks each frame's
 * checksum, keeps the receipt state (open transaction, its running total, which trend / $e must
 * match) and appends every command it accepts or refuses to a file, one line each.
 *
 * Posnet: STX cmd TAB fields... #CRC16 ETX, answered with the command and its data fields, or
 * "ERR TAB ?code" (1 checksum, 2 unknown command, 3 not allowed now). Novitus: ESC P params cmd
 * data check ESC \; DLE asks the device status (online), ENQ the status of the last command
 * (0x60 | fiscal 8 | command done 4 | in transaction 2 | transaction done 1); "#c" and "#s" are
 * answered with the clock and the tax rates.
 *
 * Run: java -cp target/classes devices.FiscalPrinterStandIn PORT FILE
 */
public final class FiscalPrinterStandIn extends DeviceStandIn {
    private static final String[] TAX_RATES = { "23", "8", "5", "0", "100", "101", "101" };

    private boolean mInTransaction;
    private long mTotal;
    private boolean mCommandDone;
    private boolean mTransactionDone;

    public FiscalPrinterStandIn(int port, File file) throws IOException {
        super(port, file);
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == 0x02) posnet(readUntil(in, 0x03), out);
            else if (b == 0x1B && in.read() == 'P') novitus(readUntil(in, '\\'), out);
            else if (b == 0x10) out.write(0x74);
            else if (b == 0x05) out.write(0x68 | (mCommandDone ? 4 : 0) | (mInTransaction ? 2 : 0) | (mTransactionDone ? 1 : 0));
            out.flush();
        }
    }

    /** The bytes up to the end byte, which is left out. */
    private static String readUntil(InputStream in, int end) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != end) frame.write(b);
        return frame.toString(StandardCharsets.ISO_8859_1);
    }

    private void posnet(String frame, OutputStream out) throws IOException {
        int hash = frame.lastIndexOf('#');
        String body = hash < 0 ? frame : frame.substring(0, hash);
        String command = body.substring(0, Math.max(body.indexOf('\t'), 0));
        String answer = command + "\t";
        int error = 0;

        if (hash < 0 || !frame.substring(hash + 1).equals(String.format("%04X", crc16(body)))) error = 1;
        else if (command.equals("rtcget")) answer += "da" + new SimpleDateFormat("yyyy-MM-dd;HH:mm", Locale.US).format(new Date()) + "\t";
        else if (command.equals("vatget")) {
            for (int i = 0; i < TAX_RATES.length; i++) answer += "v" + (char) ('a' + i) + TAX_RATES[i] + ",00\t";
        }
        else if (command.equals("strns")) answer += "ts" + (mInTransaction ? 1 : 0) + "\t";
        else if (command.equals("trcancel")) mInTransaction = false;
        else if (command.equals("trinit") || command.equals("trfvinit")) error = begin() ? 0 : 3;
        else if (command.equals("trfvcomment")) error = mInTransaction ? 0 : 3;
        else if (command.equals("trline") && mInTransaction) mTotal += Long.parseLong(field(body, "wa"));
        else if (command.equals("trend") && mInTransaction && mTotal == Long.parseLong(field(body, "to"))) mInTransaction = false;
        else if (command.equals("cash") || command.equals("dailyrep") || command.equals("periodicrepbydates")) error = mInTransaction ? 3 : 0;
        else error = command.matches("trline|trend") ? 3 : 2;

        if (error != 0) answer = "ERR\t?" + error + "\t";
        log(body + (error != 0 ? " -> " + answer.trim() : ""));
        out.write(0x02);
        out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
        out.write(("#" + String.format("%04X", crc16(answer))).getBytes(StandardCharsets.ISO_8859_1));
        out.write(0x03);
    }

    /** The frame is what came between ESC P and ESC \, with the ESC that ends it. */
    private void novitus(String frame, OutputStream out) throws IOException {
        frame = frame.substring(0, frame.length() - 1);
        int at = 0;
        while (at < frame.length() && "0123456789;".indexOf(frame.charAt(at)) >= 0) at++;
        String command = frame.substring(at, Math.min(at + 2, frame.length()));
        String data = frame.substring(Math.min(at + 2, frame.length()));
        boolean ok = true;

        // Frames that carry data end in a check of two hex digits; the queries and the cancel
        // carry none.
        if (!data.isEmpty()) {
            ok = data.length() >= 2 && data.endsWith(String.format("%02X", xor(frame.substring(0, frame.length() - 2))));
            data = data.substring(0, Math.max(data.length() - 2, 0));
        }

        if (!ok) { }
        else if (command.equals("#c")) answer(out, "1#C" + new SimpleDateFormat("yy;MM;dd;HH;mm;ss", Locale.US).format(new Date()));
        else if (command.equals("#s")) {
            StringBuilder status = new StringBuilder("1#X0;0;0;0;0;0;0");
            for (String rate : TAX_RATES) status.append('/').append(rate).append(".00");
            status.append("/0");
            for (int i = 0; i <= TAX_RATES.length; i++) status.append("/0.00");
            answer(out, status.append('/').toString());
        }
        else if (command.equals("$h")) ok = begin();
        else if (command.equals("$l") && mInTransaction) mTotal += Math.round(Double.parseDouble(data.split("\r")[2].split("/")[2]) * 100);
        else if (command.equals("$e") && data.isEmpty()) mInTransaction = mTransactionDone = false;
        else if (command.equals("$e") && mInTransaction) {
            ok = mTotal == Math.round(Double.parseDouble(data.substring(data.indexOf('\r') + 1).split("/")[1]) * 100);
            mInTransaction = !ok;
            mTransactionDone = ok;
        }
        else ok = command.matches("#i|#d|#r|#o") && !mInTransaction;

        mCommandDone = ok;
        log(frame + (ok ? "" : " -> refused"));
    }

    private boolean begin() {
        if (mInTransaction) return false;
        mInTransaction = true;
        mTransactionDone = false;
        mTotal = 0;
        return true;
    }

    private static void answer(OutputStream out, String frame) throws IOException {
        out.write(("\u001BP" + frame + String.format("%02X", xor(frame)) + "\u001B\\").getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The value of a Posnet field, by its two-letter name. */
    private static String field(String body, String name) {
        for (String field : body.split("\t")) {
            if (field.startsWith(name)) return field.substring(2);
        }
        return "-1";
    }

    /** Posnet: CRC-16/CCITT, polynomial 0x1021, starting at 0. */
    private static int crc16(String text) {
        int crc = 0;
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    /** Novitus: XOR of every byte, starting at 0xFF. */
    private static int xor(String text) {
        int value = 0xFF;
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) value ^= b & 0xFF;
        return value;
    }

    private void log(String line) throws IOException {
        try (OutputStream out = new FileOutputStream(mFile, true)) {
            out.write((line.replace('\r', '|') + "\n").getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    public static void main(String[] args) throws IOException {
        new FiscalPrinterStandIn(Integer.parseInt(args[0]), new File(args[1])).run();
    }
}
