package com.solvidor.api.account;

/**
 * One entry of a business inbox: a phone number or a social page, with its display name and its
 * type ("number" or "facebook").
 */
public class NumberInfo {
    private final String number;
    private final String name;
    private final String type;

    public NumberInfo(String number, String name, String type) {
        this.number = number;
        this.name = name;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NumberInfo{number='" + number + "', name='" + name + "', type='" + type + "'}";
    }
}
