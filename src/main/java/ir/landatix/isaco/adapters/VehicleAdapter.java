package ir.landatix.isaco.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ir.landatix.isaco.models.DataManager;
import ir.landatix.isaco.models.PlateItem;
import ir.landatix.isaco.models.vehicle.Vehicle;

import java.util.List;

/**
 * The user's vehicles in two-line rows (android.R.layout.simple_list_item_2 or alike): the name,
 * then the plate and the barcode. As an auto-complete source it matches and completes by the
 * barcode (Vehicle.toString()).
 */
public class VehicleAdapter extends ArrayAdapter<Vehicle> {

    private final int resource;

    public VehicleAdapter(Context context, int resource, List<Vehicle> vehicles) {
        super(context, resource, vehicles);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Vehicle vehicle = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(vehicle.getVehicleName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(plateText(vehicle)
                + (vehicle.getBarcode() == null || vehicle.getBarcode().isEmpty() ? "" : "   " + vehicle.getBarcode()));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /** The plate as printed: two digits, letter (its code looked up in the kept plate letters), three digits, region. */
    public static String plateText(Vehicle vehicle) {
        String letter = vehicle.getAlphabetPelak();
        for (PlateItem plate : DataManager.getPlates())
            if (plate.getCode().equals(letter)) letter = plate.getName();
        return vehicle.getTwoNumPelak() + " " + letter + " " + vehicle.getThreeNumPelak()
                + " - " + vehicle.getRegionPelak();
    }
}
