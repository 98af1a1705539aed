package com.zalverex.tm.cpe.container.upgrade;

parcelable TaskModel;
