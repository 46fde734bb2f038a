/*
 * Pairs a business name with a list of NumberInfo copied from the given collection at
 * construction; getNumbers returns that internal list, not a copy.
 */
package com.solvidor.api.account;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BusinessNumberData {
    private final String name;
    private final List<NumberInfo> numbers = new ArrayList<>();

    public BusinessNumberData(String name, @NonNull Collection<NumberInfo> numbers) {
        this.name = name;
        // Only the list is new; the NumberInfo objects themselves are shared with the caller's
        // collection.
        this.numbers.addAll(numbers);
    }

    public List<NumberInfo> getNumbers() {
        return numbers;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "BusinessNumberData{name='" + name + '\'' +
                ", syraBex=" + numbers +
                '}';
    }
}
