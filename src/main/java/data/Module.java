/*
 * Describes one main-screen module: a single-bit id, string and drawable resource ids, and a
 * mutable badge. getModules walks the ten bits of a flag mask in ascending order and builds a
 * module through init for each bit that is set. The exchange module (256) is added whatever the
 * mask holds. Modules 1 to 64 start with badge 0, while messages, exchange and reports start with
 * -1 through the four-argument constructor.
 */
package data;

import com.mayer.esale.R;

import java.util.ArrayList;

public final class Module {

	public final int id;
	public final int titleRes;
	public final int descriptionRes;	
	public final int imageRes;
	
	/**
	 * Mutable, unlike the other fields: starts at 0 for modules 1 to 64 and at -1 for 128, 256 and
	 * 512.
	 */
	public int badge;
	
	private Module(int id, int titleRes, int descriptionRes, int imageRes) {
		
		this(id, titleRes, descriptionRes, imageRes, -1);
	}
	
	private Module(int id, int titleRes, int descriptionRes, int imageRes, int badge) {
		
		this.id = id;
		this.titleRes = titleRes;
		this.descriptionRes = descriptionRes;
		this.imageRes = imageRes;
		this.badge = badge;
	}
	
	// Lista modułów
	public static ArrayList<Module> getModules(int flags) {
		
		// 9 is only the starting capacity; the list grows if all ten modules are selected.
		final ArrayList<Module> result = new ArrayList<Module>(9);
		
		// Bits 0 to 9 give ids 1 to 512, and init has a case for each, so init never throws here;
		// mask bits above 512 are ignored. Flags 5 yields documents (1), clients (4) and exchange
		// (256).
		for(int i = 0; i < 10; i++) {
			final int id = 1 << i;
			// The exchange module (256) is always present
			if(((flags & id) != 0) || (id == 256)) {
				result.add(Module.init(id));
			}
		}
		
		return result;
	}
	
	private static Module init(int id) {
		switch(id) {
		case 1:
			return new Module(id, R.string.main_title_documents, R.string.main_description_documents, R.drawable.ic_documents, 0);
		case 2:
			return new Module(id, R.string.main_title_history, R.string.main_description_history, R.drawable.ic_history, 0);
		case 4:
			return new Module(id, R.string.main_title_clients, R.string.main_description_clients, R.drawable.ic_clients, 0);
		case 8:
			return new Module(id, R.string.main_title_warehouses, R.string.main_description_warehouses, R.drawable.ic_warehouses, 0);
		case 16:
			return new Module(id, R.string.main_title_merchandise, R.string.main_description_merchandise, R.drawable.ic_merchandise, 0);
		case 32:
			return new Module(id, R.string.main_title_accounts, R.string.main_description_accounts, R.drawable.ic_accounts, 0);
		case 64:
			return new Module(id, R.string.main_title_companies, R.string.main_description_companies, R.drawable.ic_company, 0);
		case 128:
			return new Module(id, R.string.main_title_messages, R.string.main_description_messages, R.drawable.ic_messages);
		case 256:
			return new Module(id, R.string.main_title_exchange, R.string.main_description_exchange, R.drawable.ic_exchange);
		case 512:
			return new Module(id, R.string.main_title_reports, R.string.main_description_reports, R.drawable.ic_reports);
		}
		
		// Reached only for an id other than the ten single bits 1 to 512; since init is private,
		// only getModules calls it.
		throw new IllegalArgumentException("Unknown module id: " + id);
	}
}
