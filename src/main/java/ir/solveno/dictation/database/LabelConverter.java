/*
 * Converts a list of labels to a JSON string for storage and back, using Gson; null passes through
 * unchanged both ways.
 */
package ir.solveno.dictation.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;

class LabelConverter implements PropertyConverter<ArrayList<Label>, String> {
    @Override
    public ArrayList<Label> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }

        // The TypeToken keeps the generic type, so Gson builds Label objects rather than plain
        // maps.
        return new Gson().fromJson(databaseValue, new TypeToken<ArrayList<Label>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(ArrayList<Label> entityProperty) {
        if (entityProperty == null) {
            return null;
        }

        return new Gson().toJson(entityProperty);
    }
}
